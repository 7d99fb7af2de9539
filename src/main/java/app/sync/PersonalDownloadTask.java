/*
 * Downloads one event's personal program entries from "myprogram/downloadlist" into
 * personal_download, sending the event id and that event's language. getSyncMarker gives the
 * newest stored timestamplastupdate for the event, and the pre- and post-download hooks do
 * nothing.
 */
package app.sync;

import android.content.Context;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.SyncTask;

import java.util.List;

public class PersonalDownloadTask extends SyncTask {

    private String eventId;

    public PersonalDownloadTask(Context context, String eventId) {
        super(context, "myprogram/downloadlist", "personal_download", 1000);
        this.eventId = eventId;

        //request params
        addParam("eventid", eventId);
        addParam("lang", DeviceIds.getLanguage(context, eventId));

        // The response key "personal" is paired with personal_download, the same table that the
        // marker query reads.
        mapTable("personal", "personal_download");
    }

    @Override
    protected void onPreDownload() {
        //nothing to do here
    }

    @Override
    protected void onPostDownload() {
    }

    @Override
    protected String getSyncMarker() {
        // Newest timestamplastupdate for this task's event. It is "0" when there is no row or
        // the column is empty.
        final List<Record> records = TapcrowdDatabase.rawQueryAll(
                String.format("SELECT timestamplastupdate FROM personal_download WHERE eventid = %1$s ORDER BY timestamplastupdate DESC LIMIT 1",
                        eventId));

        if (records.size() == 0)
            return "0";
        else
            return records.get(0).getString("timestamplastupdate", "0");
    }

}
