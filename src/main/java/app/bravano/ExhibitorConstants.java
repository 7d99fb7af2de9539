/*
 * Declares an empty final class in app.bravano that has no members or behavior.
 */
package app.bravano;

public final class ExhibitorConstants {}
