/*
 * Contract that splits a FlaggedText into an ordered list of strings.
 */
package app.textbreak;

import app.model.FlaggedText;

import java.util.List;

public interface WordSplitter {
    List<String> splitText(FlaggedText text);
}
