/* Stand-in API server: polls, leaderboard, notes and inbox. */
package server;

final class PollsApi {

    static void register(final ApiServer server) {
    }
}
