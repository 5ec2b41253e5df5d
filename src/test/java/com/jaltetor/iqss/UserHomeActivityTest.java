/*
 * Opens UserHomeActivity for each kind of signed-in user and checks which fragment lands in
 * frame_container and what its views start. The FRAGMENT extra picks the tab. Feed tests count
 * items against the store's news, events and mails for uid 21. Grid tests compare each role's
 * fragment class and the activity one of its cards launches. The custom-role tests edit
 * custom_modules rows before signing in, so the grid, its header and the empty-state text follow
 * those rows.
 */
package com.jaltetor.iqss;

import static menu_items.Rows.row;
import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import collectors.CollectorsTabActivity;
import exams.StudentBatch;
import fragments.AdminModuleFragment;
import fragments.CustomModuleFragment;
import fragments.ParentModuleFragment;
import fragments.StudentModuleFragment;
import fragments.TeacherModuleFragment;
import menu_items.leaves;
import utilites.inbox_intent;
import utilites.news_intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home screen's tabs, its feed and each user type's module grid. */
public class UserHomeActivityTest extends AppTest {

    private UserHomeActivity open(String tab) {
        // Only null versus non-null matters here: null opens the home tab and any string opens the
        // modules tab. The resource id is passed as its decimal text.
        Intent intent = new Intent(context(), UserHomeActivity.class).putExtra("FRAGMENT", String.valueOf(tab == null ? R.id.tab_home : R.id.tab_modules));
        return Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
    }

    private static Fragment shown(UserHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String started(UserHomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Returns null when nothing was started, so a card that launches nothing fails the
        // class-name assertion instead of throwing a NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void feedListsNewsEventsAndMailAndOpensAnItem() throws Exception {
        signIn("student1", "student123");
        final UserHomeActivity home = open(null);
        assertTrue(shown(home) instanceof DashboardFragment);
        final RecyclerView feed = shown(home).getView().findViewById(R.id.recycleview);
        // The expected count is every news row plus every event row plus the mails whose to_uid is
        // "21", all read from the same store the server answers from.
        final int items = store.table("news").size() + store.table("events").size() + store.where("mails", "to_uid", "21").size();
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == items);
        View first = row(feed, 0);
        assertEquals("Library hours", text(first, R.id.title));
        // The last position reports view type 1, unlike the news row at position 0. The next test
        // reads that last row as the Homework mail.
        assertEquals(1, feed.getAdapter().getItemViewType(items - 1));
        first.findViewById(R.id.newsLayout).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(news_intent.class.getName(), opened.getComponent().getClassName());
        assertEquals("Library hours", opened.getStringExtra("header"));
    }

    @Test
    public void feedMailRepliesKeepTheSubjectAndTheConversation() throws Exception {
        signIn("student1", "student123");
        UserHomeActivity home = open(null);
        final RecyclerView feed = shown(home).getView().findViewById(R.id.recycleview);
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // The mail is the last feed row, taken after the feed has filled.
        View mail = row(feed, feed.getAdapter().getItemCount() - 1);
        assertEquals("Homework", text(mail, R.id.title));
        mail.findViewById(R.id.replyButton).performClick();
        compose reply = Robolectric.buildActivity(compose.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Homework", ((EditText) reply.findViewById(R.id.subject)).getText().toString());
        ((EditText) reply.findViewById(R.id.compose)).setText("Done.");
        reply.findViewById(R.id.send_button).performClick();
        // The seed holds two mails, so a third row shows the reply was stored. Its conversation_id
        // "1" shows the reply joined the existing conversation rather than starting one.
        waitUntil(() -> store.table("mails").size() == 3);
        assertEquals("1", store.table("mails").get(2).getString("conversation_id"));

        mail.findViewById(R.id.inboxLayout).performClick();
        inbox_intent opened = Robolectric.buildActivity(inbox_intent.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The replay menu item of the opened mail must pass the same subject and the conversation
        // id as con_id.
        shadowOf(opened).clickMenuItem(R.id.replay);
        Intent second = shadowOf(opened).getNextStartedActivity();
        assertEquals("Homework", second.getStringExtra("subject"));
        assertEquals("1", second.getStringExtra("con_id"));
    }

    @Test
    public void eachUserTypeGetsItsGridAndACardOpensItsScreen() throws Exception {
        // Each case is a login, a password, the expected module fragment class, the card to click,
        // and the activity that card must start.
        Object[][] cases = {
                {"student1", "student123", StudentModuleFragment.class, R.id.card_exam, StudentBatch.class},
                {"parent1", "parent123", ParentModuleFragment.class, R.id.collectors, CollectorsTabActivity.class},
                {"teacher1", "teacher123", TeacherModuleFragment.class, R.id.card_leave, leaves.class},
                {"admin1", "admin123", AdminModuleFragment.class, R.id.card_notify, NotifyListActivity.class},
        };
        // All cases run in one test; each signIn replaces the stored user, preferences and session
        // before a fresh home screen is built.
        for (Object[] c : cases) {
            signIn((String) c[0], (String) c[1]);
            UserHomeActivity home = open("modules");
            assertEquals(c[2], shown(home).getClass());
            shown(home).getView().findViewById((Integer) c[3]).performClick();
            assertEquals(((Class<?>) c[4]).getName(), started(home));
        }
    }

    @Test
    public void customRoleGridHoldsTheModulesTheServerEnables() throws Exception {
        signIn("staff1", "staff123");
        final UserHomeActivity home = open("modules");
        assertTrue(shown(home) instanceof CustomModuleFragment);
        final GridView grid = shown(home).getView().findViewById(R.id.grid_view_image_text);
        // The grid fills only after the server's module list arrives, hence the wait for seven
        // entries.
        waitUntil(() -> grid.getAdapter().getCount() == 7);
        assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.header_cardview).getVisibility());
        assertEquals(home.getString(R.string.complaint), grid.getAdapter().getItem(2));
        // performItemClick takes the view, the position and the row id; here the id simply repeats
        // position 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals(CommentsScreen.class.getName(), started(home));
    }

    @Test
    public void customRoleWithoutModuleOneHasNoHeader() throws Exception {
        // Removing the module "1" rows still leaves seven grid entries, yet header_cardview turns
        // GONE.
        store.delete("custom_modules", "module", "1");
        signIn("staff1", "staff123");
        final UserHomeActivity home = open("modules");
        final GridView grid = shown(home).getView().findViewById(R.id.grid_view_image_text);
        waitUntil(() -> grid.getAdapter().getCount() == 7);
        assertEquals(View.GONE, shown(home).getView().findViewById(R.id.header_cardview).getVisibility());
    }

    /** The user leaves the home screen before the own profile's requests fail: the late failures show nothing. */
    @Test
    public void leavingTheProfileBeforeItsRequestsFailIsSafe() throws Exception {
        String[][] users = {{"parent1", "parent123"}, {"teacher1", "teacher123"}, {"student1", "student123"}};
        for (String[] user : users) {
            signIn(user[0], user[1]);
            // Opens the profile tab directly, whose requests are the ones failLate lets fail after
            // the screen is destroyed.
            Intent intent = new Intent(context(), UserHomeActivity.class).putExtra("FRAGMENT", String.valueOf(R.id.tab_profile));
            failLate(() -> Robolectric.buildActivity(UserHomeActivity.class, intent).setup().pause().stop().destroy());
        }
    }

    @Test
    public void customRoleWithNoModulesIsTold() throws Exception {
        // With every custom_modules row of uid 61 gone, the fragment shows its no-data text.
        store.delete("custom_modules", "uid", "61");
        signIn("staff1", "staff123");
        final UserHomeActivity home = open("modules");
        waitUntil(() -> {
            // The lookup sits inside the wait because the warning view may not exist until the
            // empty answer has been handled.
            TextView warning = shown(home).getView().findViewById(R.id.no_date_textview);
            return warning != null && home.getString(R.string.no_data_description).contentEquals(warning.getText());
        });
    }
}
