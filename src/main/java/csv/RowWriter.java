/*
 * Contract for writing string rows, optionally quoting all fields; also closeable and flushable.
 */
package csv;

import java.io.Closeable;
import java.io.Flushable;

public interface RowWriter extends Closeable, Flushable {
    void writeRow(String[] fields, boolean applyQuotesToAll);

}
