/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the space screens.
 */
package stubserver;

final class SpaceRoutes {

	static void register(StubServer server) {
	}
}
