package app.sync;

import android.content.Context;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.utils.DbHelper;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.SyncTask;

import java.util.List;

/**
 * Downloads the checkins of one event from "checkin/downloadlist" into the checkins table.
 */
public class CheckinDownloadTask extends SyncTask {

    private String eventId;

    public CheckinDownloadTask(Context context, String eventId) {
        super(context, "checkin/downloadlist", "checkins", 1000);
        this.eventId = eventId;

        //setup request args
        addParam("eventid", eventId);
        addParam("lang", DeviceIds.getLanguage(context, eventId));
        // getSyncMarker also filters on from_downloader = '1', so that query and this condition
        // have to stay in step.
        addWhere("checkins", "from_downloader", "1");
        addWhere("checkins", "synced", "1");
    }

    @Override
    protected void onPreDownload() {
        //nothing to do here
    }

    @Override
    protected void onPostDownload() {
        DbHelper.TableChecker.verify(context, eventId);
    }

    @Override
    protected String getSyncMarker() {
        // Uses the constructor's eventId. It returns the newest
        // ctime of downloaded checkins, or "0" when there are none.
        final List<Record> records = TapcrowdDatabase.rawQueryAll(
                String.format("SELECT ctime FROM checkins WHERE from_downloader = '1' AND eventid = %1$s ORDER BY ctime DESC LIMIT 1", eventId));

        if (records.size() == 0)
            return "0";
        else
            return records.get(0).getString("ctime", "0");
    }

}
