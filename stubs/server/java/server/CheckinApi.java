/* Stand-in API server: check-in, leads, scavenger hunt and data downloads. */
package server;

final class CheckinApi {

    static void register(final ApiServer server) {
    }
}
