/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the home screens.
 */
package stubserver;

final class HomeRoutes {

	static void register(StubServer server) {
	}
}
