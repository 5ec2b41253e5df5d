/*
 * Starts the fcm activity with a push-like intent and checks which activity it launches next. The
 * intent's tag picks the destination: news goes to news_intent and inbox goes to inbox_intent,
 * each carrying the push's text. Without a sign-in, the news tag leads to login instead.
 */
package fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.login;

import org.junit.Test;
import org.robolectric.Robolectric;

import utilites.inbox_intent;
import utilites.news_intent;

/** Tapping a push notification opens the screen its tag names. */
public class ActivityTest extends AppTest {

    /**
     * Every tap carries the same title, subject, message, content and timestamp, so only the tag
     * differs between tests. The result is the next intent the activity started, read from its
     * shadow.
     */
    private Intent tap(String tag) {
        Intent push = new Intent(context(), activity.class).putExtra("tag", tag).putExtra("title", "Sports day")
                .putExtra("subject", "Sports day").putExtra("message", "Sports day is on Friday").putExtra("content", "Sports day is on Friday")
                .putExtra("timestamp", "2026-11-20");
        return shadowOf(Robolectric.buildActivity(activity.class, push).setup().get()).getNextStartedActivity();
    }

    @Test
    public void newsNotificationOpensTheNewsItem() throws Exception {
        signIn("student1", "student123");
        Intent opened = tap("news");
        assertEquals(news_intent.class.getName(), opened.getComponent().getClassName());
        // The news item receives the push's Sports day text in its header extra.
        assertEquals("Sports day", opened.getStringExtra("header"));
    }

    @Test
    public void mailNotificationOpensTheMail() throws Exception {
        signIn("student1", "student123");
        Intent opened = tap("inbox");
        assertEquals(inbox_intent.class.getName(), opened.getComponent().getClassName());
        // The started intent is fed to a real inbox_intent to prove its header and content views
        // show the push text.
        inbox_intent mail = Robolectric.buildActivity(inbox_intent.class, opened).setup().get();
        assertEquals("Sports day", ((TextView) mail.findViewById(R.id.header)).getText().toString());
        assertEquals("Sports day is on Friday", ((TextView) mail.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void signedOutUserIsSentToSignIn() {
        // No signIn precedes this tap, so the news tag is routed to login.
        assertEquals(login.class.getName(), tap("news").getComponent().getClassName());
    }
}
