/* Stand-in API server: settings, sign-in, profile, push and travel details. */
package server;

final class ProfileApi {

    static void register(final ApiServer server) {
    }
}
