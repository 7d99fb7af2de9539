/*
 * Declares an empty final class that has no members and no behavior.
 */
package app.places;

public final class PlaceholderHolder {
}
