/* Stand-in API server: forms and their submissions. */
package server;

final class FormsApi {

    static void register(final ApiServer server) {
    }
}
