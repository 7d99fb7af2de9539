package app.error;

/** A path that cannot be drawn on its bitmap (app/geometry/PathTransformer). */
public class PathException extends Exception {

    public PathException(String message) {
        super(message);
    }

    public static PathException outOfBounds() {
        return new PathException("point out of bounds");
    }
}
