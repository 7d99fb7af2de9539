/*
 * Holds a string and a char flag; when the flag is nonzero, getDisplayText drops the first
 * character. equals and hashCode look only at the raw text, so two objects with different flags
 * can still be equal.
 */
package app.model;

import java.io.Serializable;

public class FlaggedText implements Serializable {
    private char hasPrefix = 0;
    private String text;

    public FlaggedText(String text) {
        this.text = text;
    }

    public FlaggedText(String text, char hasPrefix) {
        this(text);
        this.hasPrefix = hasPrefix;
    }

    public String getDisplayText() {
        // With text "#tag" and any nonzero flag this returns "tag"; flagged text must not be
        // empty.
        return hasPrefix != 0 ? text.substring(1) : text;
    }

    @Override
    public boolean equals(Object others) {
        if (!(others instanceof FlaggedText)) {
            return false;
        }
        FlaggedText _others = (FlaggedText) others;
        // Null text is never equal to anything, not even to the same object.
        return this.text != null && _others != null && this.text.equals(_others.getText());
    }

    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        // text must be non-null before the object is hashed.
        return text.hashCode();
    }
}
