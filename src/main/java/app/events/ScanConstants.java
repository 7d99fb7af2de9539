/*
 * Declares an empty final class that has no fields or methods.
 */
package app.events;

public final class ScanConstants {
}
