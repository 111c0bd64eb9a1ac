/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the mailbox screens.
 */
package stubserver;

final class MailboxRoutes {

	static void register(StubServer server) {
	}
}
