/* Stand-in for the spyglass mentions library (not served): the suggestion type that app/suggestion2 names. */
package com.linkedin.android.spyglass.suggestions.interfaces;

public interface Suggestible {
}
