/*
 * Downloads one event's registrants from "registrant/downloadlist" along with their category, meta
 * value and seating child records, which are requested through the fields parameters. A custom
 * parser fetches the reply and stores the registrants array first. It then clears the old child
 * rows of each returned registrant and stores every other array whose key resolves to a known
 * table, applying renames, mappings and tmp_ copies where configured. getSyncMarker reads the
 * newest timestampupdated of downloaded rows, and onPostDownload passes the table to
 * DbHelper.RegistrantTable.prepare.
 */
package app.sync;

import android.content.Context;

import app.db.TapcrowdDatabase;
import app.db.DbSchema;

import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DbHelper;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.SyncTask;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrantDownloadTask extends SyncTask {

    private String eventId;

    public RegistrantDownloadTask(Context context, String eventId) {
        super(context, "registrant/downloadlist", "registrant", 500);
        this.eventId = eventId;

        //setup request args
        addParam("eventid", eventId);
        addParam("lang", DeviceIds.getLanguage(context, eventId));
        // Each fields entry names one child table, and the parser clears these same three tables
        // for each returned registrant.
        addParam("fields[0]", "registrantmetavalue");
        addParam("fields[1]", "registrantcategory");
        addParam("fields[2]", "registranteseatingdata");

        // mapTable receives the response key "registrants" and the registrant table; the parser
        // itself stores that key under "registrant".
        mapTable("registrants", "registrant");

        // The from_downloader = 1 condition matches the filter in the getSyncMarker query.
        addWhere("registrant", "from_downloader", "1");

        skipLocalWrite = false;

        this.parser = new RegistrantResponseParser();
    }

    @Override
    protected void onPreDownload() {
    }

    @Override
    protected void onPostDownload() {
        DbHelper.RegistrantTable.prepare(context);
    }

    @Override
    protected String getSyncMarker() {
        // Gives the newest timestampupdated among downloaded rows for this event, or "0" when
        // there are no rows or that column is empty.
        final List<Record> records = TapcrowdDatabase.rawQueryAll(
                String.format("SELECT timestampupdated FROM registrant WHERE from_downloader = '1' AND eventid = '%1$s' ORDER BY timestampupdated DESC LIMIT 1", eventId));
        if (records.size() == 0)
            return "0";

        return records.get(0).getString("timestampupdated", "0");
    }

    /**
     * This is a minor customization on top of the generic ResponseParser that takes into account
     * the registrantcategory and registrantmetavalue child records that are also contained in the response.
     */
    private class RegistrantResponseParser extends ApiRequest.ResponseParser {

        @Override
        protected String fetchAndStore() {
            String responseString;
            // The parser's HTTP method decides between a POST that sends the body and a plain GET,
            // both with the current params.
            if (method == ApiRequest.HttpMethod.POST) {
                responseString = ApiClient.post(parserContext, getParams(), RegistrantDownloadTask.this.context, body);
            } else {
                responseString = ApiClient.get(parserContext, getParams(), RegistrantDownloadTask.this.context);
            }

            // A blank reply is flagged, but parsing still runs; for an empty string new JSONObject
            // throws, the error is caught below, and the string is returned.
            if (StringUtils.isBlank(responseString)) {
                emptyResponse = true;
            }

            try {
                JSONObject responseRoot = new JSONObject(responseString);
                // A reply without a data envelope is returned untouched and nothing is stored
                // here.
                if (!hasDataEnvelope(responseRoot))
                    return responseString;

                //the data sits either at the root or inside 'results'
                Object skipDataEnvelope = null;
                if (responseRoot.has("data")) {
                    skipDataEnvelope = responseRoot.get("data");
                } else if (responseRoot.has("results")) {
                    JSONObject inner = responseRoot.getJSONObject("results");
                    if (inner.has("data")) {
                        skipDataEnvelope = inner.getJSONArray("data");
                    }
                }

                if (skipDataEnvelope instanceof JSONObject) {
                    JSONObject json = (JSONObject) skipDataEnvelope;

                    //pre-process the registrants object
                    if (json.has("registrants")) {
                        final JSONArray registrants = json.getJSONArray("registrants");
                        // Registrants are handled before the key loop, so their child rows are
                        // cleared before the loop stores the new child arrays, whatever order
                        // json.keys() returns.
                        DataCache.storeTable("registrant", registrants, columnFilter);

                        // handle registrant related tables downloaded per registrant
                        for (int i = 0; i < registrants.length(); i++) {
                            // Each registrant has its own try, so one malformed entry does not
                            // stop the clearing for the others.
                            try {
                                final JSONObject obj = registrants.getJSONObject(i);
                                if (obj != null) {
                                    if (obj.has("id")) {

                                        final String registrantId = obj.getString("id");

                                        // Example: a reply holding registrant id 42 removes all
                                        // rows with registrantid 42 from the three child tables,
                                        // even when the reply carries no new children for it.
                                        TapcrowdDatabase.deleteRows("registrantcategory", "registrantid", registrantId);
                                        TapcrowdDatabase.deleteRows("registrantmetavalue", "registrantid", registrantId);
                                        TapcrowdDatabase.deleteRows("registranteseatingdata", "registrantid", registrantId);

                                    }
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }

                        }
                        rowCounts.put("registrant", registrants.length());
                    }

                    final Iterator<String> keys = json.keys();

                    while (keys.hasNext()) {
                        final String table = keys.next();
                        try {
                            if (table != null && table.equals("registrants")) {
                                //registrants are pre-processed already
                                continue;
                            }

                            String tableName;

                            final Object thing = json.get(table);

                            // Only array values are stored; keys that hold objects, strings or
                            // numbers are skipped without a log line.
                            if (thing instanceof JSONArray) {
                                tableName = table;
                                // A rename is applied first; the result must then be a known
                                // table, either as it stands or after StringUtils.normalizeName.
                                if (tableRenames.containsKey(tableName)) {
                                    tableName = tableRenames.get(tableName);
                                }

                                // Check validity of table name
                                boolean validTable = DbSchema.knownTables.containsKey(tableName);
                                if (!validTable) {
                                    tableName = StringUtils.normalizeName(tableName);
                                    validTable = DbSchema.knownTables.containsKey(tableName);
                                }

                                if (validTable) {
                                    JSONArray arr = (JSONArray) thing;
                                    if (arr != null) {
                                        // Without a mapping the array is stored directly; with
                                        // one, storeTableMapped also gets the mapped table name
                                        // and its key column.
                                        if (tableMappings.get(tableName) == null)
                                            DataCache.storeTable(tableName, arr, columnFilter);
                                        else
                                            DataCache.storeTableMapped(tableName, arr, columnFilter, tableMappings.get(tableName).getTableName(), tableMappings.get(tableName).getKeyColumn());

                                        rowCounts.put(tableName, arr.length());

                                        // Copies are made only when withTempTables is set and the
                                        // resolved name appears in DbSchema.tempTables; for
                                        // example, a listed registrantcategory would also fill
                                        // tmp_registrantcategory, counted under that name.
                                        if (withTempTables) {
                                            final String tmpTableName = "tmp_" + tableName;

                                            if (Arrays.asList(DbSchema.tempTables).contains(tableName)) {
                                                //only do this for 'whitelisted' tables
                                                if (tableMappings.get(tableName) == null) {
                                                    DataCache.storeTable(tmpTableName, arr, columnFilter);
                                                } else {
                                                    DataCache.storeTableMapped(tmpTableName, arr, columnFilter, tableMappings.get(tableName).getTableName(), tableMappings.get(tableName).getKeyColumn());
                                                }
                                                rowCounts.put(tmpTableName, arr.length());
                                            }
                                        }
                                    }
                                    AppConfig2.Logger.log("FRD_PARSE", "Automatically stored " + arr.length() + " items in the '" + tableName + "' table");
                                } else {
                                    AppConfig2.Logger.log("FRD_PARSE", "Unable to parse " + tableName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The raw response text is returned whether or not anything was stored.
            return responseString;
        }

    }
}
