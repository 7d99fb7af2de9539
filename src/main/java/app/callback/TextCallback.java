/*
 * Contract for text events: append a piece of text, replace all of it, or reset.
 */
package app.callback;

public interface TextCallback
{
	public void onAppend(String text);
	public void onReplace(String text);
	public void onReset();
}
