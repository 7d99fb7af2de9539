/*
 * Base row writer: writeRow hands each row and a fresh buffer to the subclass hook writeRowTo,
 * which sends the finished text to the wrapped Writer. IOExceptions from writeRow are not thrown
 * but kept in lastException, so callers must check that field to detect failures.
 */
package csv;

import java.io.IOException;
import java.io.Writer;

public abstract class BaseCsvWriter implements RowWriter {
	protected final Writer writer;

	protected String lineSeparator;

	protected volatile IOException lastException;

	protected BaseCsvWriter(final Writer writer, final String lineSeparator) {
		this.writer = writer;
		this.lineSeparator = lineSeparator;
	}

	@Override
	public void close() throws IOException {
		// Flushing first pushes out any buffered output before the Writer is released.
		flush();
		writer.close();

	}

	public void writeNext(final String[] nextLine) {
		CsvWriters.writeNext(this, nextLine);
	}

	protected abstract void writeRowTo(String[] fields, boolean applyQuotesToAll, Appendable dst) throws IOException;

	@Override
	public void writeRow(final String[] fields, final boolean applyQuotesToAll) {
		try {
			// Each row gets its own 1024-character buffer, so nothing is carried over from a
			// previous row.
			writeRowTo(fields, applyQuotesToAll, new StringBuilder(1024));
		} catch (final IOException ioe) {
			lastException = ioe;
		}

	}


	@Override
	public void flush() throws IOException {
		writer.flush();
	}
}
