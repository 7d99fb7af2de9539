/*
 * A final class with no fields, methods or declared constructor.
 */
package app.sync;

public final class SyncUtils {
}
