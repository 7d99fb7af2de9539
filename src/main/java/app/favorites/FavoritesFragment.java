/*
 * Shows a list of saved favorites from an adapter supplied at construction and lets the user open
 * or remove entries. A tap sends the item's id to a detail screen chosen by its type. A long press
 * asks for confirmation. On confirm, the entry is removed from the local database: in
 * ConferenceBag mode "personal" rows are flagged deleted and a sync is started, and in the other
 * mode "persprog" rows are deleted and a helper is called. The entry is then dropped from the
 * adapter and a tracking event is recorded. The adapter, itemType and mode are set only by
 * newInstance. rootView is inflated once in onCreateView and reused, and J0, f1 and k1 all read
 * it, so it must be inflated first.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import db.AppDatabase;
import locale.AppConfig;

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.NorteTixHelper;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.DialogUtils;

public class FavoritesFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
    private ListItem.PlaceAdapter adapter;
    private ItemType itemType;
    private View rootView;
    private FavoritesMode mode;

    public enum ItemType {
        Session, Exhibitor, Attendee, Catalog, Other, Agenda
    }

    public enum FavoritesMode {
        ConferenceBag, NorteTix
    }

    /**
     * The fields are assigned directly rather than through a Bundle, so this factory is the only
     * place they get values. A null adapter is accepted, and J0 treats it as an empty list.
     */
    public static FavoritesFragment newInstance(ListItem.PlaceAdapter adapter, ItemType type, FavoritesMode mode) {
        FavoritesFragment f = new FavoritesFragment();
        f.adapter = adapter;
        f.itemType = type;
        f.mode = mode;
        return f;
    }

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        setListAdapter(adapter);
        r2().setOnItemLongClickListener(this);

        // A null or empty adapter both reveal the empty container and fill its text with the
        // localized add-content message.
        if (adapter == null || adapter.getCount() == 0) {
            s0().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
            TextView empty = (TextView) rootView.findViewById(R.id.empty);
            empty.setText(AppConfig.getRawString("favorites_alert_message_add_content"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {

        // Reuse the view once inflated; detach it from its previous parent first
        if (NetworkUtils.isNull(rootView)) {
            // attachToRoot is false because the view returned here is added to container by the
            // framework.
            rootView = inflater.inflate(R.layout.listview, container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void f1() {
        super.f1();
        // Drops the empty-state image reference; k1 sets it again when the list is still empty.
        ImageView img = ((ImageView) rootView.findViewById(R.id.emptyimg));
        img.setImageDrawable(null);
    }

    @Override
    public void k1() {
        super.k1();
        // Unlike J0, a null adapter skips this block entirely. ConferenceBag mode gets the bag
        // image, and every other mode gets the other drawable.
        if (adapter != null && adapter.getCount() == 0) {
            ImageView img = ((ImageView) rootView.findViewById(R.id.emptyimg));
            img.setImageResource(mode == FavoritesMode.ConferenceBag ? R.drawable.empty_conf_bag
                    : R.drawable.empty_pers_prog);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img
                    .getLayoutParams();
            // Width and height both use the same 200 dp value converted through DisplayUtils, so
            // the empty image is always square.
            params.height = DisplayUtils.dpToPx(200f, H());
            params.width = DisplayUtils.dpToPx(200f, H());

            img.setLayoutParams(params);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object object = adapterView.getItemAtPosition(i);
        if (object instanceof ListItem) {
            final ListItem item = (ListItem) object;

            // Sessions in the non-ConferenceBag mode can be locked. Returning false here shows no
            // dialog and leaves the long press unconsumed. The lock applies when the persprog row
            // has mandatory "1" or the event's personal settings have myagendareadonly "1". A
            // missing key defaults to "0", so the item stays removable.
            if (mode == FavoritesMode.NorteTix && itemType == ItemType.Session) {
                Record session = AppDatabase.queryFirstRowWithArg("persprog", "sessionid", item.getId());
                Record personalfilters = AppDatabase.queryFirstRowWithArg("personalsettings", "eventid", SessionManager.getInstance().getEventId());
                if ((session.getOrDefault("mandatory", "0").equals("1")) || (personalfilters.getOrDefault("myagendareadonly", "0").equals("1"))) return false;
            }
            // Runs only on the yes button; the no button gets a null listener, so declining
            // changes nothing.
            ActionDialog.AlertButtonListener confirm = new ActionDialog.AlertButtonListener() {

                @Override
                public void onButtonClick(View view, ActionDialog alert) {
                    alert.dismiss();
                    if (mode == FavoritesMode.ConferenceBag) {
                        ContentValues values = new ContentValues();
                        // The row is kept and marked deleted with synced "0" rather than removed,
                        // and ApiClient.sync is called right after the update.
                        values.put("deleted", "1");
                        values.put("synced", "0");

                        // Other items match on their own id in personal. Every other type matches
                        // on tableid plus table_value. For example, an Exhibitor with id 42
                        // matches tableid '42' AND table_value 'bravano'.
                        if (itemType == ItemType.Other) {
                            AppDatabase.updateRowsWhere("personal", values, "type == 'confbag' " + "AND id =='" + escapeSql(item.getId()) + "'");
                        } else {
                            AppDatabase.updateRowsWhere("personal", values, "type == 'confbag' AND "
                                    + "tableid =='" + escapeSql(item.getId()) + "' AND "
                                    + "table_value == '" + getTypeName(itemType) + "'"
                            );
                        }
                        ApiClient.sync(H(), null);
                    } else {
                        // The column is the lowercased enum name plus "id": Session gives
                        // "sessionid" and Attendee gives "attendeeid", while Exhibitor is remapped
                        // to "bravanoid". The helper call below recomputes the name, so it still
                        // receives "exhibitor".
                        String tableID = itemType.toString().toLowerCase();

                        if (tableID.equals("exhibitor")) {
                            tableID = "bravano";
                        }

                        AppDatabase.deleteRows("persprog", tableID + "id", item.getId());

                        NorteTixHelper.remove(H(), SessionManager.getInstance().getEventId(), itemType.toString().toLowerCase(), item.getId());
                    }
                    // The adapter is changed only after storage is updated, so the list and the
                    // database stay in step.
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();

                    if (mode == FavoritesMode.ConferenceBag) {
                        // The label comes from getTypeName, so both Session and Agenda are tracked
                        // under "sessions".
                        Tracker.INSTANCE.trackEvent("removeconfbag", StringUtils.toLabel(getTypeName(itemType)), item.getId());
                    } else if (mode == FavoritesMode.NorteTix) {
                        Tracker.INSTANCE.trackEvent("removepersprog", "persprog", item.getId());
                    }

                }
            };

            DialogUtils.showConfirm(H(), false, "", AppConfig.getRawString("favorites_alert_message_are_you_sure_delete"),
                    AppConfig.getRawString("general_alert_button_yes"),
                    AppConfig.getRawString("general_alert_button_no"), confirm, null
            );
        }
        // Every path reaching here consumes the long press, including taps on rows that are not
        // ListItem.
        return true;
    }

    @Override
    public void onListItemClick(ListView list, View v, int pos, long id) {
        Object o = list.getItemAtPosition(pos);
        if (o instanceof ListItem) {
            ListItem item = (ListItem) o;
            String sid = item.getId();
            Intent intent = new Intent();
            // Agenda falls through to default, so tapping it opens nothing.
            switch (itemType) {
                case Session:
                    intent.putExtra("id", sid);
                    // With flag "107" on, the intent also carries isFromAgenda true; both branches
                    // open the same session detail screen.
                    if (FeatureFlags.isEnabled("107")) {
                        intent.putExtra("isFromAgenda", true);
                        Navigator.open(H(), intent,
                                Navigator.sessionDetail, AppConfig.getRawString("session_title_detail"));
                    } else {
                        Navigator.open(H(), intent,
                                Navigator.sessionDetail, AppConfig.getRawString("session_title_detail"));
                    }
                    break;
                case Exhibitor:
                    intent.putExtra("id", sid);
                    Navigator.open(H(), intent,
                            Navigator.exhibitorDetail, AppConfig.getRawString("exhibitor_title_detail"));
                    break;
                case Attendee:
                    intent.putExtra("id", sid);
                    Navigator.open(H(), intent,
                            Navigator.attendeeDetail, AppConfig.getRawString("attendee_title_detail"));
                    break;
                case Catalog:
                    intent.putExtra("id", sid);
                    Navigator.open(H(), intent,
                            Navigator.catalogDetail, AppConfig.getRawString("catalog_title_detail"));
                    break;
                case Other:
                    // The web page URL comes from the matching personal row's "extra" column, and
                    // the screen is titled with the item's title.
                    Record other = AppDatabase.queryFirstRowWithArg("personal", "id", sid);
                    intent.putExtra("url", other.get("extra"));
                    Navigator.open(H(), intent,
                            Navigator.webPage, item.getTitle());
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Maps each type to the table_value stored in personal rows. Session and Agenda share
     * "sessions", and Exhibitor maps to "bravano". All six constants have a case, so the fallback
     * only matters if constants are added.
     */
    private String getTypeName(ItemType type) {
        switch (type) {
            case Session:
                return "sessions";
            case Exhibitor:
                return "bravano";
            case Attendee:
                return "attendees";
            case Catalog:
                return "catalog";
            case Other:
                return "other";
            case Agenda:
                return "sessions";
        }
        return type.toString();
    }

    // Escapes single quotes for use inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles each quote, so it's becomes it''s; a null id stays null and is concatenated as
        // the text "null".
        return value == null ? null : value.replace("'", "''");
    }
}
