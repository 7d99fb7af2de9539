/*
 * Callback that receives poll results as one string.
 */
package app.polls;

public interface PollListener {
   void onResult(String results);
}
