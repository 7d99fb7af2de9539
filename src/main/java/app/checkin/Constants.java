/*
 * Declares an empty final class with no fields, methods or constants.
 */
package app.checkin;

public final class Constants {}
