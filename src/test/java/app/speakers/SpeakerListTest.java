package app.speakers;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import app.questions.QuestionsTest;

import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.ListItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class SpeakerListTest extends AppTest {

    public static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            shown.add(item instanceof ListItem ? ((ListItem) item).getTitle() + " " + ((ListItem) item).getSubtitle() : item.toString());
        }
        return shown;
    }

    @Test
    public void speakersModuleListsTheEventsSpeakersByLastNameUnderTheirInitials() {
        BaseActivity activity = QuestionsTest.openModule("Speakers", null);
        ListView list = activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null);
        assertEquals(List.of("H", "Grace Hopper", "K", "Brian Kernighan", "L", "Ada Lovelace"), shown(list));
    }
}
