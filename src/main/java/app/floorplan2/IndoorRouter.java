/*
 * Finds shortest walking routes between indoor routing points with Dijkstra's algorithm over an
 * undirected graph of paths loaded from the database. loadPaths runs a background thread that
 * queries every path for the event, stores the list and then calls the listener on the UI thread.
 * After that, computeShortestPaths(source) fills the distance and predecessor maps from one
 * source, and getRoute(end) walks the predecessors back to that source. Points are matched by id
 * alone, so rows that share an id become the same graph node.
 */
package app.floorplan2;

import android.app.Activity;
import android.database.Cursor;

import app.db.TapcrowdDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndoorRouter {
    private String mapKey;
    private String eventId;
    /**
     * Working state of the last computeShortestPaths run: visited points are settled, openSet
     * holds reached but unsettled points, and previous maps a point id to its predecessor on the
     * best route found.
     */
    private Set<RoutingPoint> visited;
    private Set<RoutingPoint> openSet;
    private Map<RoutingPoint, Float> distances;
    private Map<String, RoutingPoint> previous;
    private List<RoutingPath> paths;

    public IndoorRouter(String mapKey, String eventId) {
        this.mapKey = mapKey;
        this.eventId = eventId;
    }

    private boolean isVisited(RoutingPoint point) {
        return visited.contains(point);
    }

    private RoutingPoint findClosest(Set<RoutingPoint> set) {
        RoutingPoint closest = null;
        for (RoutingPoint point : set) {
            // This is a linear scan, and on equal distances the point met first in set iteration
            // order wins. An empty set yields null.
            if (closest == null || distanceTo(point) < distanceTo(closest)) {
                closest = point;
            }
        }

        return closest;
    }

    private float edgeLength(RoutingPoint x, RoutingPoint y) {
        for (RoutingPath p : paths) {
            // Paths are undirected, so either orientation matches, and when several paths join the
            // same pair the first one listed supplies the length.
            if (p.start.equals(x) && p.end.equals(y) || p.start.equals(y) && p.end.equals(x)) {
                return p.length;
            }
        }

        // This is reached only when no loaded path joins the two points. relax asks only about
        // pairs that neighbors took from paths.
        throw new RuntimeException("Should not happen");
    }

    private List<RoutingPoint> neighbors(RoutingPoint point) {
        List<RoutingPoint> neighbors = new ArrayList<>();
        for (RoutingPath p : paths) {
            // Settled points are skipped, and a pair joined by several paths is listed once per
            // path.
            if (p.start.equals(point) && !isVisited(p.end)) {
                neighbors.add(p.end);
            } else if (p.end.equals(point) && !isVisited(p.start)) {
                neighbors.add(p.start);
            }
        }

        return neighbors;
    }

    private void relax(RoutingPoint point) {
        for (RoutingPoint neighbour : neighbors(point)) {
            // Example: point at distance 5 with an edge of 3 to an unreached neighbour (MAX_VALUE)
            // sets the neighbour to 8, records point as its predecessor and queues it.
            if (distanceTo(neighbour) > distanceTo(point) + edgeLength(point, neighbour)) {
                distances.put(neighbour, distanceTo(point) + edgeLength(point, neighbour));
                previous.put(neighbour.pointId, point);
                openSet.add(neighbour);
            }
        }
    }

    private float distanceTo(RoutingPoint point) {
        // A point with no recorded distance counts as unreachable, so any real path sum compares
        // smaller.
        if (distances.get(point) == null) {
            return Float.MAX_VALUE;
        }
        return distances.get(point);
    }

    public LinkedList<RoutingPoint> getRoute(RoutingPoint end) {
        LinkedList<RoutingPoint> route = new LinkedList<>();
        if (previous == null) {
            return null;
        }

        // This yields null when no run has happened, when end was not reached, or when end is the
        // source itself, which never gets a predecessor.
        if (previous.get(end.pointId) == null) {
            return null;
        }

        route.add(end);
        // The source is the only point reached without a predecessor, so the walk stops there.
        // Example: previous {C→B, B→A} gives [C, B, A], which is reversed to [A, B, C].
        while (previous.get(end.pointId) != null) {
            end = previous.get(end.pointId);
            route.add(end);
        }

        Collections.reverse(route);
        return route;
    }

    public void loadPaths(Activity activity, PathsLoadedListener listener) {
        PathLoader pathLoader = new PathLoader(activity, listener);
        pathLoader.start();
    }

    public boolean isLoaded() {
        // This turns true once the loader stores its list, even if the query returned no rows.
        return paths != null;
    }

    public void computeShortestPaths(RoutingPoint source) {
        // Every run starts from fresh state, so earlier results are discarded. paths must already
        // be loaded, because neighbors and edgeLength iterate over it.
        visited = new HashSet<>();
        openSet = new HashSet<>();
        distances = new HashMap<>();
        previous = new HashMap<>();

        distances.put(source, 0f);
        openSet.add(source);

        while (openSet.size() > 0) {
            // Already settled points are dropped before the next one is chosen.
            openSet.removeAll(visited);
            RoutingPoint closest = findClosest(openSet);
            visited.add(closest);
            openSet.remove(closest);
            relax(closest);
        }
    }

    public static class RoutingPoint {
        /**
         * equals and hashCode use only pointId. That lets endpoints read from different path rows
         * act as one key in distances, visited and openSet.
         */
        public String pointId;
        public String mapId;
        public int xPos;
        public int yPos;

        public RoutingPoint(Cursor c, String idName, String mapIdName, String xName, String yName) {
            this.pointId = c.getString(c.getColumnIndex(idName));
            this.mapId = c.getString(c.getColumnIndex(mapIdName));
            this.xPos = c.getInt(c.getColumnIndex(xName));
            this.yPos = c.getInt(c.getColumnIndex(yName));
        }

        public RoutingPoint(String id, String map_id, String x, String y) {
            this.pointId = id;
            this.mapId = map_id;
            // Integer.valueOf throws NumberFormatException on coordinates that are not integers.
            this.xPos = Integer.valueOf(x);
            this.yPos = Integer.valueOf(y);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;

            RoutingPoint um = (RoutingPoint) o;

            if (pointId == null)
                return um.pointId == null;

            return pointId.equals(um.pointId);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((pointId == null) ? 0 : pointId.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return pointId + " x:" + xPos + " y:" + yPos;
        }
    }

    public static class RoutingPath {
        public RoutingPoint start;
        public RoutingPoint end;
        public float length;

        public RoutingPath(Cursor c) {
            // Each joined row carries both endpoints under the id1/x1/… and id2/x2/… aliases
            // chosen in the query.
            this.start = new RoutingPoint(c, "id1", "mapid1", "x1", "y1");
            this.end = new RoutingPoint(c, "id2", "mapid2", "x2", "y2");
            this.length = c.getFloat(c.getColumnIndex("length"));
        }

        @Override
        public String toString() {
            return start + " " + end;
        }
    }

    private class PathLoader extends Thread {
        private Activity activity;
        private PathsLoadedListener listener;

        public PathLoader(Activity activity, PathsLoadedListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();
            List<RoutingPath> paths = new ArrayList<>();

            // Load all paths
            String sql = "SELECT mrp.length, mrp1.id AS id1, mrp1.x AS x1, mrp1.y AS y1, mrp1.mapid AS mapid1, mrp2.id AS id2, mrp2.x AS x2, mrp2.y AS y2, mrp2.mapid AS mapid2 FROM indoor_routing_paths mrp INNER JOIN map ON mrp.mapid = map.id INNER JOIN indoor_routing_points mrp1 ON mrp.map_routingpointid_start = mrp1.id INNER JOIN indoor_routing_points mrp2 ON mrp.map_routingpointid_end = mrp2.id " +
                    "WHERE map.eventid = ?";
            // The event filter goes through the map join, so paths from every map of the event are
            // included.
            Cursor cursor = TapcrowdDatabase.getDatabase().rawQuery(sql, new String[]{getEventId(IndoorRouter.this)});

            // An empty result leaves the list empty and still stored, which lets isLoaded report
            // true.
            if (cursor.moveToFirst()) {
                do {
                    RoutingPath path = new RoutingPath(cursor);
                    paths.add(path);
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Paths are published before the listener is posted, so the callback sees isLoaded
            // true.
            setPaths(IndoorRouter.this, paths);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPathsLoaded();
                }
            });
        }
    }

    public interface PathsLoadedListener {
        void onPathsLoaded();
    }

    static String getEventId(IndoorRouter printIndoorRouter) {
        return printIndoorRouter.eventId;
    }

    static void setPaths(IndoorRouter printIndoorRouter, List paths) {
        printIndoorRouter.paths = paths;
    }
}
