/*
 * Tests for break, space and word-boundary positions in styled text, plus searches for the nearest
 * break before or after a position.
 */
package app.textbreak;

import android.text.Spanned;

public interface BreakRules {

    boolean isBreakChar(char c);

    boolean isWordBoundary(Spanned text, int start, int end);

    int findPreviousBreak(Spanned s, int start);

    int findNextBreak(Spanned s, int end);

    boolean isSpaceChar(char c);
}
