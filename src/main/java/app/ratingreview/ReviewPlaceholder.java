/*
 * Declares an empty final class with no members in this package.
 */
package app.ratingreview;

public final class ReviewPlaceholder {
}
