/*
 * Shows one note from the local database, looked up by the "id" argument, and offers edit and
 * share actions in the options menu. T0 inflates the layout and stores the id, and k1 then loads
 * the note row into noteData and fills the title, body and linked-item views. d1 sends the menu
 * ids created in S0 to openLinkedItem or shareNote. shareNote reads noteData, so it relies on
 * bindNote having run first through k1.
 */
package app.notes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.ShareUtils;
import com.tapcrowd.app.utils.StringUtils;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

public class NoteDetailFragment extends BaseFragment {
    private String noteId;
    private View rootView;
    private Record noteData;
    /**
     * These ids must be compile-time constants: final ints with constant initializers qualify,
     * which lets d1 use them as switch case labels.
     */
    private final int editMenuId = 987;
    private final int shareMenuId = 988;

    private void bindNote(){
        // The first note row whose id equals noteId is kept in noteData so that shareNote can
        // reuse it without querying again.
        noteData = TapcrowdDatabase.queryFirstRowWithArg("note", "id", noteId);
        ((TCActivity) H()).getTitleBar().setTitle(noteData.get("title"));

        TextView tv = (TextView)rootView.findViewById(R.id.tvTitle);
        tv.setText(noteData.get("title"));
        tv.setTextColor(AppConfig.getIntValue("textcolor"));

        tv = (TextView)rootView.findViewById(R.id.tvText);

        // Only notes whose moduletypeid is "100" pass through formatText, and any exception there
        // falls back to the raw text, so a body that cannot be formatted is still shown.
        if (noteData.has("moduletypeid") && "100".equals(noteData.get("moduletypeid"))) {
            try {
                tv.setText(StringUtils.formatText(noteData.get("text")));
            } catch (Exception e) {
                tv.setText(noteData.get("text"));
            }
        } else {
            tv.setText(noteData.get("text"));
        }

        tv.setTextColor(AppConfig.getIntValue("textcolor"));
        // Links in the body are drawn blue, whatever the configured text color is.
        tv.setLinkTextColor(Color.BLUE);

        if (noteData.has("type")) {
            tv = (TextView)rootView.findViewById(R.id.tvSub);
            tv.setTextColor(AppConfig.getIntValue("textcolor"));

            String type = noteData.get("type");
            // The plural "registrants" maps to the "registrant" table, and any other type value is
            // used as the table name unchanged, so type "speakers" queries the speakers table.
            if ("registrants".equals(type)) type = "registrant";
            Record rec = TapcrowdDatabase.queryFirstRowWithArg(type, "id", noteData.get("typeid"));
            String subTitle = "";
            // Speakers get a full name built from firstname and name. Other linked rows use name,
            // then title, then an empty string.
            if ("speakers".equalsIgnoreCase(type))
                subTitle = StringUtils.fullName(rec.get("firstname"), rec.get("name"));
            else
                subTitle = rec.getOrDefault("name", rec.getOrDefault("title",""));

            tv.setText(subTitle);
            // The subtitle text is filled in, but the view stays hidden.
            tv.setVisibility(View.GONE);
        }
    }

    private void applyTextColors(){
        ((TextView)rootView.findViewById(R.id.tvTitle)).setTextColor(AppConfig.getIntValue("titleFontColor"));
        ((TextView)rootView.findViewById(R.id.tvSub)).setTextColor(AppConfig.getIntValue("separatorTextColor"));
        ((TextView)rootView.findViewById(R.id.tvText)).setTextColor(AppConfig.getIntValue("textcolor"));
    }

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        Analytics.track(this, Analytics
                .buildEvent("35", "detail", noteId));
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        Z1(true);
        super.P0(savedInstanceState);
    }

    @Override
    public void S0(Menu menu, MenuInflater inflater){
        MenuItem item;
        // The edit item is added every time, while the share item below is added only when module
        // "35" is enabled for the current app id.
        item = menu.add(Menu.NONE, editMenuId, Menu.NONE,AppConfig.getRawString("note_action_edit_note"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(DrawableUtils.getTintedDrawable(H(), R.drawable.icon_notes_nav, AppConfig.getIntValue("navigationColor")));


        if(FeatureFlags.isModuleEnabled("35", SessionManager.getInstance().getAppId())) {
            item = menu.add(Menu.NONE, shareMenuId, Menu.NONE, AppConfig.getRawString("note_action_share"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(DrawableUtils
                    .getTintedDrawable(H(), R.drawable.icon_share, AppConfig.getIntValue("navigationColor")));
        }


        super.S0(menu, inflater);
    }

    public View T0(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.note_detail, container,false);
        final Bundle it = M();
        // The id is read from the argument bundle returned by M(), and every later lookup depends
        // on it.
        noteId = it.getString("id");
        return rootView;
    }

    @Override
    public boolean d1(MenuItem item){
        switch(item.getItemId()){
            case editMenuId:
                openLinkedItem();
                break;
            case shareMenuId:
                shareNote();
                break;
            default:
                break;
        }
        // Handled and unhandled items alike return the result of super.d1.
        return super.d1(item);
    }

    @Override
    public void k1() {

        // The note is queried again on each k1 call, so changes saved to its row appear then.
        // Because applyTextColors runs after bindNote, the title and subtitle colors from
        // "titleFontColor" and "separatorTextColor" replace the "textcolor" set in bindNote.
        super.k1();
        bindNote();
        applyTextColors();
    }

    public void openLinkedItem(){
        // With no note id this method does nothing.
        if (noteId != null) {
            Record rec = TapcrowdDatabase.queryFirstRowWithArg("note", "id", noteId);
            // A note linked to an item, meaning it has both type and typeid and its type is not
            // "eventid", passes type, typeid and eventid to the editor. Any other note passes only
            // id and eventid, and both paths open NOTE_EDIT.
            if (rec.has("typeid") && rec.has("type") && !rec.get("type").equals("eventid")) {
                Intent it = new Intent();
                it.putExtra("id", noteId);
                it.putExtra("type", rec.get("type"));
                it.putExtra("typeid", rec.get("typeid"));
                it.putExtra("eventid", rec.get("eventid"));
                Navigator.open(H(), it, Navigator.NOTE_EDIT,"");
            } else {
                Intent it = new Intent();
                it.putExtra("id", noteId);
                it.putExtra("eventid", rec.get("eventid"));
                Navigator.open(H(), it, Navigator.NOTE_EDIT,"");
            }
        }
    }

    public void shareNote(){
        String shareText = "";
        // Title and text are joined by a newline, so title "Lunch" with text "Room 4" gives
        // "Lunch\nRoom 4". If one field is missing, the other is used alone.
        if(noteData.has("title")){
            if(noteData.has("text")){//title & text
                shareText=noteData.get("title")+'\n'+noteData.get("text");
            }else{//title
                shareText=noteData.get("title");
            }
        }else{
            if(noteData.has("text")){//text
                shareText=noteData.get("text");
            }else{
                // When the note has neither field, the method logs and returns before anything is
                // shared.
                AppConfig2.Logger.log("Note","Data not available");
                return;
            }
        }
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SessionManager.getInstance().getAppName(H()));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The composed text and the share label string go to ShareUtils.shareText.
        ShareUtils.shareText(H(), shareText, null,
                AppConfig.getRawString("note_action_share"));
    }
}
