/* Stand-in API server: chat conversations and networking. */
package server;

final class ChatApi {

    static void register(final ApiServer server) {
    }
}
