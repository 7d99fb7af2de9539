/* Stand-in API server: questions, ratings and reviews. */
package server;

final class QuestionsApi {

    static void register(final ApiServer server) {
    }
}
