/*
 * Wraps a single Record as a list entry whose count is always one, with a getter and setter for
 * the record.
 */
package app.agenda.sync;

import com.tapcrowd.app.utils.Record;

public class ListItem extends CountSource {
    private Record content;

    @Override
    public int getCount() {
        return 1;
    }

    public Record getContent() {
        return content;
    }

    public void setContent(Record content) {
        this.content = content;
    }
}
