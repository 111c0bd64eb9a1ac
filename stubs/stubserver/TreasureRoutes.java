/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the treasure screens.
 */
package stubserver;

final class TreasureRoutes {

	static void register(StubServer server) {
	}
}
