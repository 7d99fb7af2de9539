/*
 * Writes CSV rows with configurable separator, quote, escape and line ending, defaulting to comma,
 * double quote as both quote and escape, and newline. Each row is built field by field in the
 * buffer from BaseCsvWriter and written to the Writer in one call. A field is escaped only when it
 * contains the quote, escape, separator, newline or carriage return; quotes wrap it then, or
 * always when quoting all.
 */
package csv;

import java.io.IOException;
import java.io.Writer;

public class CsvWriter extends BaseCsvWriter {

    protected final char quoteChar;

    protected final char separator;

    protected final char escapeChar;


    public CsvWriter(final Writer writer) {
        this(writer, ',', '"', '"', "\n");
    }

    private void appendQuote(final boolean applyQuotesToAll, final Appendable dst, final boolean needsQuotes) throws IOException {
        if ((!applyQuotesToAll) && (!needsQuotes)) {
            return;
        }
        // A quote character of '\0' means no quoting, so nothing is appended.
        if (quoteChar != '\0') {
            dst.append(quoteChar);
        }
    }


    protected boolean needsEscape(final char c) {
        if (quoteChar != '\0') {
            // there is a quoting character, so escaping is performed only for that character and the escape char
            return (c == quoteChar) || (c == escapeChar);
        }
        // there is no quoting char, so the escape char must escape itself, also the separator & end-of-line
        return (c == quoteChar) || (c == escapeChar) || (c == separator) || (c == '\n');
    }

    protected void appendEscapedString(final String s, final Appendable dst) throws IOException {
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            final char c = s.charAt(i);
            appendEscapedChar(dst, c);
        }
    }


    protected void appendEscapedChar(final Appendable dst, final char c) throws IOException {
        // With the defaults, the field a"b needs quoting and its quote is escaped by itself,
        // giving "a""b".
        if (escapeChar != '\0' && needsEscape(c)) {
            dst.append(escapeChar);
        }
        dst.append(c);
    }


    @Override
    protected void writeRowTo(final String[] fields, final boolean applyQuotesToAll, final Appendable dst) throws IOException {
        if (fields == null) {
            return;
        }

        for (int i = 0; i < fields.length; i++) {
            if (i != 0) {
                dst.append(separator);
            }

            final String str = fields[i];
            // A null field leaves an empty slot between separators, unquoted even when quoting
            // all, because the quote calls are skipped.
            if (str == null) {
                // no content for null
                continue;
            }
            final boolean needsQuote = requiresQuotes(str);

            appendQuote(applyQuotesToAll, dst, needsQuote);
            if (needsQuote) {
                appendEscapedString(str, dst);
            } else {
                dst.append(str);
            }
            appendQuote(applyQuotesToAll, dst, needsQuote);
        }

        dst.append(lineSeparator);
        // The Writer only receives the row once every field and the line separator are in the
        // buffer.
        writer.write(dst.toString());
    }


    protected boolean requiresQuotes(final String str) {
        if ((str.indexOf(quoteChar) != -1) ||
                (str.indexOf(escapeChar) != -1) ||
                (str.indexOf(separator) != -1) ||
                (str.contains("\n")) ||
                (str.contains("\r"))) {
            return true;
        }

        return false;
    }

    public CsvWriter(final Writer writer, final char separator, final char quoteChar, final char escapeChar, final String lineEnd) {
        super(writer, lineEnd);
        this.escapeChar = escapeChar;
        this.quoteChar = quoteChar;
        this.separator = separator;
    }
}
