/*
 * Declares an empty final class with no members or behavior.
 */
package app.places;

public final class PlaceHolder {}
