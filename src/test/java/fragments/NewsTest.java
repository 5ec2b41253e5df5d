/*
 * Tests the news list and its add_news form under Robolectric. A student sees two items without
 * the menu and opens the first into news_intent with its header, content and author. An admin sees
 * the menu, publishes an item that is stored with the admin's name, and on the list the form
 * reopens it is in row 0. An empty topic is flagged on its field and the table keeps two rows.
 */
package fragments;

import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.add_news;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import utilites.news_intent;

/** Read school news and open an item; staff publish a news item. */
public class NewsTest extends AppTest {

    /**
     * The screen is opened with the student module flag whatever the user, and is returned once at
     * least one row view exists.
     */
    private news open() throws Exception {
        Intent intent = new Intent(context(), news.class).putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        final news screen = Robolectric.buildActivity(news.class, intent).setup().get();
        waitUntil(() -> list(screen).getChildCount() > 0);
        return screen;
    }

    /**
     * The list is looked up on each call, so the same helper also serves the news screen the form
     * starts.
     */
    private static ListView list(news screen) {
        return screen.findViewById(R.id.newslist);
    }

    @Test
    public void listsTheNewsAndOpensOne() throws Exception {
        signIn("student1", "student123");
        news screen = open();
        // The adapter holds two seeded items, and Library hours is in row 0.
        assertEquals(2, list(screen).getAdapter().getCount());
        View first = list(screen).getChildAt(0);
        assertEquals("Library hours", text(first, R.id.name));
        // The menu is GONE for a student and VISIBLE for an admin, as checked in the publish test.
        assertEquals(View.GONE, screen.findViewById(R.id.menu).getVisibility());

        // Tapping the row view starts news_intent, which is built from that intent to read its
        // fields.
        first.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        news_intent item = Robolectric.buildActivity(news_intent.class, opened).setup().get();
        assertEquals("Library hours", ((TextView) item.findViewById(R.id.header)).getText().toString());
        assertEquals("The library now opens at 8 am.", ((TextView) item.findViewById(R.id.content)).getText().toString());
        assertEquals("Tina Teacher", ((TextView) item.findViewById(R.id.posted_by)).getText().toString());
    }

    /**
     * Taps compose and checks that the started intent targets add_news before building that
     * activity.
     */
    private add_news compose(news screen) {
        screen.findViewById(R.id.compose).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(add_news.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(add_news.class, started).setup().get();
    }

    @Test
    public void adminPublishesNewsThatShowsInTheList() throws Exception {
        signIn("admin1", "admin123");
        news screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu).getVisibility());
        final add_news form = compose(screen);
        ((EditText) form.findViewById(R.id.topic)).setText("Winter break");
        ((EditText) form.findViewById(R.id.message)).setText("School closes on the 20th.");
        form.findViewById(R.id.send_button).performClick();
        waitUntil(() -> form.getString(R.string.news_created).equals(ShadowToast.getTextOfLatestToast()));
        // The new item is index 2 after the two seeded rows, and created_by holds the signed-in
        // admin's name.
        assertEquals("Winter break", store.table("news").get(2).getString("title"));
        assertEquals("Ada Admin", store.table("news").get(2).getString("created_by"));

        // After publishing, the form starts news again. The fresh list has three rows with Winter
        // break first, ahead of the older items.
        Intent back = shadowOf(form).getNextStartedActivity();
        final news list = Robolectric.buildActivity(news.class, back).setup().get();
        waitUntil(() -> list(list).getChildCount() == 3);
        assertEquals("Winter break", text(list(list).getChildAt(0), R.id.name));
    }

    @Test
    public void emptyTopicIsRefused() throws Exception {
        signIn("admin1", "admin123");
        add_news form = compose(open());
        ((EditText) form.findViewById(R.id.message)).setText("No topic");
        form.findViewById(R.id.send_button).performClick();
        EditText topic = form.findViewById(R.id.topic);
        // Only the message is filled, so sending stops at the topic field's error.
        assertEquals(form.getString(R.string.enter_topic), topic.getError().toString());
        assertEquals(2, store.table("news").size());
    }
}
