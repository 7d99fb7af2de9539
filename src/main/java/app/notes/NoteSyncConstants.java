/*
 * Declares an empty final class that has no members at all.
 */
package app.notes;

public final class NoteSyncConstants
{
}
