/*
 * Writes a row through any RowWriter with quoting applied to every field.
 */
package csv;

public final class CsvWriters {

    public static void writeNext(final RowWriter writer, final String[] fields) {
        writer.writeRow(fields, true);
    }
}
