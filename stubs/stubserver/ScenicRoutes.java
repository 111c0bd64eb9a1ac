/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the scenic screens.
 */
package stubserver;

final class ScenicRoutes {

	static void register(StubServer server) {
	}
}
