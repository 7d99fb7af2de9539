/*
 * Stand-in for the hidden-named type k9.AsyncOperation: background work that a loader runs for an
 * operation request and whose result it hands back.
 */
package k9;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;

public interface AsyncOperation {

    Object handleRequest(AsyncInputOperations operation);
}
