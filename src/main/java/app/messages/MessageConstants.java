/*
 * Declares an empty final class in the messages package, with no members.
 */
package app.messages;

public final class MessageConstants {
}
