/*
 * Fills the title and text fields from the note row named by the "id" argument. The title falls
 * back to the "displayTitle" argument. On save it either updates that row's title and text or
 * inserts a new row with the next numeric id and a random guid. It then reads the stored row back,
 * hands it to NoteSync.sendNote with the user's id, and finishes the host activity with RESULT_OK.
 * The arguments bundle must be present, since M() is read without a null check.
 */
package app.notes;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Record;

import java.util.UUID;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import session.UserSession;

/**
 * Writes a note, or edits the one whose "id" it is given: a note of the "type" and "typeid" item
 * (a plain "note" without them) in the "eventid" event. Saving keeps it in the note table and sends
 * it to the server (NoteSync.sendNote).
 */
public class NoteEditFragment extends BaseFragment {

    private EditText titleField;
    private EditText textField;

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m = inflater.inflate(R.layout.note_edit, container, false);
        titleField = m.findViewById(R.id.etTitle);
        textField = m.findViewById(R.id.etText);
        Record note = TapcrowdDatabase.queryFirstRowWithArg("note", "id", M().getString("id", ""));
        titleField.setText(note.getString("title", M().getString("displayTitle", "")));
        textField.setText(note.get("text"));
        Button save = m.findViewById(R.id.save);
        save.setText(AppConfig.getRawString("note_action_save"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return m;
    }

    private void save() {
        Bundle args = M();
        // The row is looked up again at save time rather than kept from T0.
        Record note = TapcrowdDatabase.queryFirstRowWithArg("note", "id", args.getString("id", ""));
        ContentValues values = new ContentValues();
        values.put("title", titleField.getText().toString());
        values.put("text", textField.getText().toString());
        if (note.has("id")) {
            TapcrowdDatabase.updateRows("note", values, "id = ?", new String[]{note.get("id")});
        } else {
            // Adding 0 makes the ids sort as numbers rather than as text. With ids "9" and "10",
            // text order would pick "9" and give a duplicate 10; numeric order picks 10 and gives
            // 11. An empty table gives id 1.
            Record last = TapcrowdDatabase.queryFirstRowOrdered("note", "id + 0 DESC");
            values.put("id", String.valueOf(Integer.parseInt(last.getString("id", "0")) + 1));
            values.put("guid", UUID.randomUUID().toString());
            values.put("type", args.getString("type", "note"));
            values.put("typeid", args.getString("typeid", "0"));
            // Bundle.getString returns null for a missing key, so eventid and displaytitle are
            // stored as null when those arguments are absent.
            values.put("eventid", args.getString("eventid"));
            values.put("displaytitle", args.getString("displayTitle"));
            TapcrowdDatabase.insertRow("note", values);
        }
        // An existing note keeps its own id, and a new one has none yet and uses the id just
        // inserted. Reading the row back gives sendNote every stored column, such as the guid and
        // type.
        note = TapcrowdDatabase.queryFirstRowWithArg("note", "id", note.getString("id", values.getAsString("id")));
        NoteSync.sendNote(H(), UserSession.getUserId(H()), note);
        H().setResult(Activity.RESULT_OK);
        H().finish();
    }
}
