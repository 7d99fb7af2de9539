/* Stand-in API server: my agenda, sessions and meetings. */
package server;

final class AgendaApi {

    static void register(final ApiServer server) {
    }
}
