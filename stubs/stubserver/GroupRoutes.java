/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the group screens.
 */
package stubserver;

final class GroupRoutes {

	static void register(StubServer server) {
	}
}
