/*
 * Listener contract with TextCallback's three events: append text, replace text, reset.
 */
package app.callback;

public interface TextListener
{
	public void onAppend(String text);
	public void onReplace(String text);
	public void onReset();
}
