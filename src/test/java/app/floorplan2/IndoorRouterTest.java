/*
 * Checks IndoorRouter's search over the event's synced path data. Paths load asynchronously and
 * report through a callback. Shortest paths are then computed from one start point, and routes are
 * read back for each destination.
 */
package app.floorplan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.floorplan2.IndoorRouter.RoutingPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.launcher.HomeScreenTest;
import testsupport.AppTest;

public class IndoorRouterTest extends AppTest {

    @Test
    public void routeTakesTheShortestWayAcrossFloorsOverTheEventsPaths() {
        IndoorRouter router = new IndoorRouter("1301", "11");
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final; await then holds until the load callback has run.
        final boolean[] loaded = {false};
        router.loadPaths(HomeScreenTest.start("11"), () -> loaded[0] = true);
        await(() -> loaded[0]);

        router.computeShortestPaths(new RoutingPoint("1401", "1301", "100", "210"));
        List<String> ids = new ArrayList<>();
        for (RoutingPoint point : router.getRoute(new RoutingPoint("1404", "1302", "300", "210"))) {
            ids.add(point.pointId);
        }
        // 400 + 50 + 200 by the stairs beats the direct path of 1000.
        assertEquals(List.of("1401", "1402", "1403", "1404"), ids);
        // A route to the start point itself and a route to an unknown point id both come back
        // null.
        assertNull(router.getRoute(new RoutingPoint("1401", "1301", "100", "210")));
        assertNull(router.getRoute(new RoutingPoint("9999", "1301", "0", "0")));
    }
}
