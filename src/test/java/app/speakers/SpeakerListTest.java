/*
 * Tests of event 11's Speakers list, its category filter and sort toggle, and the Questions
 * module's fallback to asking a speaker. shown() is public because the rating tests also read
 * speaker lists with it.
 */
package app.speakers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.questions.QuestionsTest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.ListItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class SpeakerListTest extends AppTest {

    /**
     * ListItem rows are shown as title plus space plus time; any other item, such as an initial
     * header, uses toString.
     */
    public static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            shown.add(item instanceof ListItem ? ((ListItem) item).getTitle() + " " + ((ListItem) item).getTime() : item.toString());
        }
        return shown;
    }

    @Test
    public void speakersModuleListsTheEventsSpeakersByLastNameUnderTheirInitials() {
        BaseActivity activity = QuestionsTest.openModule("Speakers", null);
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null);
        // Speakers are sorted by last name, each group under its initial.
        assertEquals(List.of("H", "Grace Hopper", "K", "Brian Kernighan", "L", "Ada Lovelace"), shown(list));
    }

    @Test
    public void aChosenCategoryStaysWhenTheSortOrderIsToggled() {
        // Builds a category tree: root group 1601 named speakercategories, child group Keynotes
        // 1602, and a group item putting speaker 651 in Keynotes.
        JsonObject categories = new JsonObject();
        categories.addProperty("id", "1601");
        categories.addProperty("eventid", "11");
        categories.addProperty("parentid", "0");
        categories.addProperty("name", "speakercategories");
        JsonObject keynotes = new JsonObject();
        keynotes.addProperty("id", "1602");
        keynotes.addProperty("eventid", "11");
        keynotes.addProperty("parentid", "1601");
        keynotes.addProperty("name", "Keynotes");
        JsonObject ada = new JsonObject();
        ada.addProperty("id", "1603");
        ada.addProperty("eventid", "11");
        ada.addProperty("groupid", "1602");
        ada.addProperty("itemid", "651");
        ada.addProperty("itemtable", "speaker");
        server.table("groups").add(categories);
        server.table("groups").add(keynotes);
        server.table("groupitems").add(ada);

        BaseActivity activity = QuestionsTest.openModule("Speakers", null);
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null);
        // The category's menu item id is its group id; filtering to Keynotes leaves one header and
        // Ada, so 2 items.
        shadowOf(activity).clickMenuItem(1602);
        await(() -> list.getAdapter().getCount() == 2);
        // Item 1 toggles the sort order; the list becomes "A" and Ada, so the Keynotes filter
        // survived the toggle.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(List.of("A", "Ada Lovelace"), shown(list));
    }

    @Test
    public void withNoSessionOpenForQuestionsTheQuestionsModuleAsksASpeaker() {
        // Every session is closed for questions, which makes the module list speakers instead.
        for (JsonElement session : server.table("sessions")) {
            session.getAsJsonObject().addProperty("allowQandA", "0");
        }
        BaseActivity tabs = QuestionsTest.openModule("Questions", "701");
        await(() -> tabs.findViewById(android.R.id.list) != null && ((ListView) tabs.findViewById(android.R.id.list)).getAdapter() != null);
        ListView list = tabs.findViewById(android.R.id.list);
        // Position 1 is Ada Lovelace.
        assertEquals(List.of("Brian Kernighan", "Ada Lovelace"), shown(list));
        list.performItemClick(null, 1, 1);

        BaseActivity ask = QuestionsTest.next(tabs);
        assertEquals("Ada Lovelace", ((TextView) ask.findViewById(R.id.tv_speaker_name)).getText().toString());
        ((EditText) ask.findViewById(R.id.tv_question)).setText("Which engine next?");
        QuestionsTest.tapMenu(ask, 9000);
        await(ask::isFinishing);
        JsonObject question = server.table("question").get(0).getAsJsonObject();
        assertEquals("651", question.get("question_speakerid").getAsString());
        // A question to a speaker carries the speaker id and an empty session id.
        assertEquals("", question.get("question_sessionid").getAsString());
    }
}
