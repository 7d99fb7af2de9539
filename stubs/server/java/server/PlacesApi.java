/* Stand-in API server: places, floor plans, groups and the conference bag. */
package server;

final class PlacesApi {

    static void register(final ApiServer server) {
    }
}
