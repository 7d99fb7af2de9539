/*
 * Holds an event id and reports a count that is always zero.
 */
package app.agenda.sync;

public class EventSettings extends CountSource {

    private String eventId;

    @Override
    public int getCount() {
        return 0;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
