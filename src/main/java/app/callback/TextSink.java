/*
 * Receiver for text events: a flush, a whole-text replacement, and a reset.
 */
package app.callback;

public interface TextSink
{
	public void onFlush();
	public void onReplace(String text);
	public void onReset();
}
