/*
 * Declares an empty final class with no members or behavior.
 */
package app.agenda.sync;

public final class ListSupport {}
