/*
 * Checks CsvWriter's quoting and escaping and its error handling, writing into a StringWriter or
 * into a Writer whose every write fails.
 */
package csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;

public class CsvWriterTest {

    @Test
    public void quotesOnlyWhatNeedsIt() {
        StringWriter out = new StringWriter();
        CsvWriter writer = new CsvWriter(out);
        writer.writeRow(new String[]{"Ann", "a,b", "say \"hi\"", null, "two\nlines"}, false);
        // Traced: Ann stays bare, a,b is quoted for its comma, say "hi" is quoted with each quote
        // doubled, null gives an empty field, the newline forces quotes, and the row ends in \n.
        assertEquals("Ann,\"a,b\",\"say \"\"hi\"\"\",,\"two\nlines\"\n", out.toString());
        assertNull(writer.lastException);
    }

    @Test
    public void writeNextQuotesEveryFieldButNull() throws IOException {
        StringWriter out = new StringWriter();
        // Separator ';', quote character ', escape character \ and line end \r\n, in that order.
        CsvWriter writer = new CsvWriter(out, ';', '\'', '\\', "\r\n");
        writer.writeNext(new String[]{"x", "", null, "it's"});
        writer.writeNext(null);
        writer.close();
        // writeNext quotes x and even the empty string, leaves null bare, escapes the quote in
        // it's with a backslash and ends the row in \r\n. writeNext(null) adds nothing.
        assertEquals("'x';'';;'it\\'s'\r\n", out.toString());
    }

    @Test
    public void keepsTheWriteErrorInsteadOfThrowing() {
        final IOException failure = new IOException("disk full");
        Writer broken = new Writer() {
            @Override public void write(char[] cbuf, int off, int len) throws IOException { throw failure; }
            @Override public void flush() { }
            @Override public void close() { }
        };
        CsvWriter writer = new CsvWriter(broken);
        writer.writeRow(new String[]{"a"}, false);
        // The very exception object is kept. writeRow doesn't throw, so the caller learns of the
        // failure only through this field.
        assertSame(failure, writer.lastException);
    }
}
