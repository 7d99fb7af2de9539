/*
 * Single-method callback taking AsyncInputOperations and returning an untyped Object result.
 */
package app.questions;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;

public interface AsyncOperationCallback {
    Object execute(AsyncInputOperations asyncInputOperations);
}
