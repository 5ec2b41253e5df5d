/*
 * Runs CommonProfileActivity under Robolectric against the seeded store and checks the student,
 * parent and teacher profiles and the shortcuts that start other screens. Tests either build the
 * profile directly with the extras the lists send, or reach it the way a user does, through a
 * tapped list row (fromList) or the home screen's Profile tab (profileTab). shown flattens a
 * window, adapter rows included, into text so that waitFor can poll until the expected values
 * appear, and withText finds a visible view by its exact text so it can be tapped. Every test
 * signs in first, and tests that need a missing or empty field edit the store before that.
 */
package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import menu_items.student_list;
import menu_items.teacher_list;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Profiles of a student, a parent and a teacher, and their academic shortcuts. */
public class CommonProfileActivityTest extends AppTest {

    /** Opens the profile as the lists do: extras id, type, module, batch_id. */
    private Activity open(String type, String id, String module, String batchId) {
        Intent intent = new Intent().putExtra("id", id).putExtra("type", type).putExtra("module", module)
                .putExtra("batch_id", batchId);
        // Direct opens and intents captured from other screens both go through this same build
        // path.
        return open(intent);
    }

    private Activity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first loads have begun when the method returns.
        return Robolectric.buildActivity(CommonProfileActivity.class, intent).setup().get();
    }

    /** A list screen started as its caller starts it: a tap on the first row opens the profile that the row names. */
    private Activity fromList(Class<? extends Activity> screen, Intent intent, String... extras) throws Exception {
        // setClass points the caller's intent at the list screen, so callers only supply the
        // extras.
        Activity list = Robolectric.buildActivity(screen, intent.setClass(context(), screen)).setup().get();
        final ListView rows = list.findViewById(R.id.listview);
        // The list fills later, and tapping before its adapter holds a row would start nothing.
        waitUntil(() -> rows.getAdapter().getCount() > 0);
        // A row view is built for position 0 and passed with position 0 and id 0, as a real tap on
        // the first row would report.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent profile = shadowOf(list).getNextStartedActivity();
        // extras come in name and value pairs, for example "id", "1", "type", "2".
        assertOpened(profile, CommonProfileActivity.class.getName(), extras);
        // Returns the profile built from the exact intent the list started, not the list itself.
        return open(profile);
    }

    /** The signed-in user's home screen, on the Profile tab the user taps. */
    private Activity profileTab(String login, String password) throws Exception {
        signIn(login, password);
        Activity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
        // Returns the home activity itself, so callers search its whole window, which includes the
        // tab's content.
        home.findViewById(R.id.tab_profile).performClick();
        return home;
    }

    /** Every text the screen shows, one per line, with the rows its lists hold. */
    private static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        // Buttons and EditTexts are TextView subclasses, so their text is collected here too.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // Rows are built through getView with a null convertView, so rows that are off screen or
        // not yet laid out still count; the else-if keeps a ListView's attached children from
        // being read a second time as a ViewGroup.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts.append(shown(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // A fresh holder is created and bound for each position, so the text depends only
                // on the adapter, not on what has been laid out.
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().bindViewHolder(row, i);
                texts.append(shown(row.itemView));
            }
        } else if (view instanceof ViewGroup) {
            // Visibility is not checked, so text inside hidden views is collected as well.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        // For example, a LinearLayout holding a TextView that says "Sara Student" yields "Sara
        // Student\n".
        return texts.toString();
    }

    /** Lets the screen answer and lay out (lists and dropdowns fill on layout) until it shows all the texts. */
    private void waitFor(final Activity screen, final String... texts) throws Exception {
        waitUntil(() -> {
            // Each poll advances the paused main looper by 50 ms, so posted callbacks and fills
            // triggered by layout run before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String all = shown(screen.getWindow().getDecorView());
            for (String text : texts) {
                // Matching is by substring on the whole text, so "A002" is found inside "Admission
                // no. : A002". With no texts given, the first poll succeeds.
                if (!all.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The shown TextView that says the text. */
    private TextView withText(View view, String text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text on hidden
        // cards never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Equality is exact here, unlike waitFor's substring test.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Callers call performClick on the result directly, so an unmatched text surfaces as a
        // NullPointerException.
        return null;
    }

    private void assertCalls(Activity screen, String number) {
        // ACTION_CALL requires CALL_PHONE, so the permission is granted before the number is
        // tapped.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        withText(screen.getWindow().getDecorView(), number).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // For example, tapping "5550101" must start a call with the data "tel:5550101".
        assertEquals("tel:" + number, call.getDataString());
    }

    private static void assertOpened(Intent intent, String screen, String... extras) {
        assertEquals(screen, intent.getComponent().getClassName());
        // An odd number of extras would read past the end of the array on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            // The extra's name is used as the assertion message, so a failure reports which extra
            // differed.
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    /** Taps a shortcut, starts the screen it names with the extras it sent, and waits until it shows the texts. */
    private Activity opens(final Activity profile, int shortcut, String screen, String... texts) throws Exception {
        profile.findViewById(shortcut).performClick();
        // The lambda can only write to an effectively final reference, so a one-element array
        // carries the intent out of it.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes what it returns, so successive calls on one profile each
        // see only the screen started by their own tap.
        waitUntil(() -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(screen, next[0].getComponent().getClassName());
        // The screen is built from the class it names and the intent the profile sent; asSubclass
        // fails if that class is not an Activity.
        Activity opened = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), next[0]).setup().get();
        waitFor(opened, texts);
        return opened;
    }

    private static void assertHidden(Activity screen, int... cards) {
        for (int card : cards) {
            assertEquals(View.GONE, screen.findViewById(card).getVisibility());
        }
    }

    @Test
    public void studentProfileShowsItsFieldsAndOpensAParent() throws Exception {
        signIn("teacher1", "teacher123");
        // Type "2" with id "1" opens student 1 as the student list would, with batch 1.
        Activity screen = open("2", "1", "student_list", "1");
        waitFor(screen, "Sara Student", "Admission no. : A001", "Grade 5 A", "O+", "5550101", "student1@school.test",
                "4 Elm Road", "Grace Student (Aunt)", "5550199", "Paul Parent(Father)");
        assertCalls(screen, "5550101");

        // Tapping the parent row must open another profile, of type "3" for parent 1, which keeps
        // the student's batch_id.
        withText(screen.getWindow().getDecorView(), "Paul Parent(Father)").performClick();
        Intent parent = shadowOf(screen).getNextStartedActivity();
        assertOpened(parent, "com.jaltetor.iqss.CommonProfileActivity", "id", "1", "type", "3",
                "module", "student_profile", "batch_id", "1");
    }

    @Test
    public void emptySectionsShowTheirMessages() throws Exception {
        // Student 2 loses its parent link before sign-in, so the parent section has nothing to
        // show.
        store.find("students", "id", "2").remove("parent_id");
        signIn("teacher1", "teacher123");
        Activity screen = open("2", "2", "student_list", "1");
        waitFor(screen, "Tom Student", "A002", "5550102");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_label3).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_label).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.message_label1).getVisibility());
        // No rows may be added to student_layout when its data is empty.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.student_layout)).getChildCount());
    }

    @Test
    public void parentsOwnProfileShowsTheChildrenAndOpensOne() throws Exception {
        Activity screen = profileTab("parent1", "parent123");
        waitFor(screen, "Paul Parent", "Father", "Engineer", "5550111", "Sara Student", "Tom Student");
        assertCalls(screen, "5550111");

        ListView children = screen.findViewById(R.id.listview);
        // No row view is passed, only position 1 and id 1, so the screen must pick the child, Tom
        // with id "2", from the position alone.
        children.performItemClick(null, 1, 1);
        Intent child = shadowOf(screen).getNextStartedActivity();
        assertOpened(child, "com.jaltetor.iqss.CommonProfileActivity", "id", "2", "type", "2", "module", "PARENT_STUDENTS");
        // The captured intent, once opened, must show the second child's own profile.
        waitFor(open(child), "Tom Student", "Admission no. : A002", "5550102", "Paul Parent(Father)");
    }

    @Test
    public void parentWithoutDetailsOrChildrenSeesTheEmptyMessages() throws Exception {
        // Unlinking both students and blanking the parent's four fields leaves the parent profile
        // with no details and no children.
        store.find("students", "id", "1").remove("parent_id");
        store.find("students", "id", "2").remove("parent_id");
        for (String field : new String[] {"relation", "occupation", "phone", "email"}) {
            store.find("parents", "id", "1").put(field, "");
        }
        signIn("parent1", "parent123");
        Activity screen = open("3", "1", "student_profile", "1");
        // Nothing is shown in text, so the wait is on the empty view and the label becoming
        // visible.
        waitUntil(() -> screen.findViewById(R.id.empty).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.message_label2).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_label1).getVisibility());
    }

    @Test
    public void teacherProfileShowsItsFields() throws Exception {
        signIn("admin1", "admin123");
        // A teacher is opened without a batch, so null goes in as batch_id.
        Activity screen = open("4", "1", "teacher_list", null);
        waitFor(screen, "Tina Teacher", "teacher1@school.test", "5550200");
        // These fields are read by id to check each exact value, not just that the text occurs
        // somewhere.
        assertEquals("E001", ((TextView) screen.findViewById(R.id.teacherno)).getText().toString());
        assertEquals("Science", ((TextView) screen.findViewById(R.id.departmentTextView)).getText().toString());
        assertEquals("Senior teacher", ((TextView) screen.findViewById(R.id.positionTextView)).getText().toString());
        assertEquals("Springfield", ((TextView) screen.findViewById(R.id.homeCity)).getText().toString());
        // 5550131 is not in the waited-for texts; withText finds it by its exact visible text.
        assertCalls(screen, "5550131");
    }

    @Test
    public void studentsOwnProfileAndShortcutsOpenHerScreens() throws Exception {
        Activity screen = profileTab("student1", "student123");
        waitFor(screen, "Sara Student", "Admission no. : A001", "5550101", "Paul Parent(Father)");
        // Each shortcut must start the named class, and that screen must then show the signed-in
        // student's own data.
        opens(screen, R.id.timetable, "custom_timetable.timetable_custom", "Mathematics", "09:00");
        opens(screen, R.id.complaints, "menu_items.complaint", "Late bus");
        opens(screen, R.id.exam, "exams.StudentBatch", "2025-2026");
        opens(screen, R.id.logs, "menu_items.log", "Homework not handed in");
        opens(screen, R.id.fees, "fee.fee_2", "INV-1001");
        opens(screen, R.id.achievements, "menu_items.achevements", "Science fair winner");
        // No texts are given for the attendance chooser, so only the class it starts is checked.
        opens(screen, R.id.attendance, "com.jaltetor.iqss.AttendanceChooserPopUp");
    }

    @Test
    public void adminOpensAStudentOfABatchAndThatStudentsRecords() throws Exception {
        signIn("admin1", "admin123");
        // The admin reaches the student through student_list with course extras, and the row's
        // intent must carry the student id, type "2" and batch "1".
        Activity screen = fromList(student_list.class, new Intent().putExtra("uid", "41").putExtra("module", "list_courses")
                .putExtra("userType", "4").putExtra("course_id", "1"), "id", "1", "type", "2", "batch_id", "1");
        // For an admin viewing a student, the timetable, complaint and exam cards are gone.
        assertHidden(screen, R.id.card_timeTable, R.id.card_complaint, R.id.card_exam);
        opens(screen, R.id.logs, "menu_items.log", "Homework not handed in");
        opens(screen, R.id.fees, "fee.fee_2", "INV-1001", "INV-1002");
        opens(screen, R.id.achievements, "menu_items.achevements", "Science fair winner");
        Activity chooser = opens(screen, R.id.attendance, "com.jaltetor.iqss.AttendanceChooserPopUp");
        // The chooser must receive the viewed student's id, not the admin's.
        assertEquals("1", chooser.getIntent().getStringExtra("id"));
    }

    @Test
    public void attendanceShortcutWithoutABatchIsRefused() throws Exception {
        // Without a batch_id on student 1, the attendance shortcut must refuse instead of starting
        // a screen.
        store.find("students", "id", "1").remove("batch_id");
        signIn("admin1", "admin123");
        Activity screen = open("2", "1", "student_list", "1");
        screen.findViewById(R.id.attendance).performClick();
        waitUntil(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog is null until one is shown, so both the null check and the message
            // are polled.
            return alert != null && "No Active Batch".equals(String.valueOf(shadowOf(alert).getMessage()));
        });
        assertEquals(screen.getString(R.string.alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the refusal, no screen may have been started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void teachersOwnProfileShortcutsOpenTheTeachersScreens() throws Exception {
        Activity screen = profileTab("teacher1", "teacher123");
        waitFor(screen, "Tina Teacher", "teacher1@school.test");
        // From the teacher's own profile, each shortcut opens the named screen and shows the
        // teacher's data.
        opens(screen, R.id.achievementTextView, "menu_items.achevements", "Teacher of the year");
        opens(screen, R.id.leavesTextView, "menu_items.leaves", "Sick leave", "Get well soon");
        opens(screen, R.id.complaints, "menu_items.complaint", "Projector");
        opens(screen, R.id.timetable, "custom_timetable.timetable_custom", "Mathematics");
        opens(screen, R.id.studentTextView, "menu_items.list_courses", "Grade 5");
        opens(screen, R.id.exam, "exams.TeacherBatchesActivity", "Grade 5");
        opens(screen, R.id.attendance, "utilites.attendances_entry", "Grade 5");
        opens(screen, R.id.coursesTextView, "courses.CoursesActivity", "Grade 5");
    }

    @Test
    public void adminOpensATeacherFromTheListAndOnlyThatTeachersAchievements() throws Exception {
        signIn("admin1", "admin123");
        // The admin opens the teacher from teacher_list, and the row's intent must carry id "1"
        // and type "4".
        Activity screen = fromList(teacher_list.class, new Intent().putExtra("uid", "41").putExtra("INTENT_ADMIN_MODULE", "INTENT_ADMIN_MODULE"),
                "id", "1", "type", "4");
        // Viewing another teacher hides cards 2 through 8, leaving the achievements shortcut in
        // use below.
        assertHidden(screen, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6, R.id.card_7, R.id.card_8);
        Activity achievements = opens(screen, R.id.achievementTextView, "menu_items.achevements", "Teacher of the year");
        // The achievements screen may list only this teacher's entries, not a student's.
        assertFalse(shown(achievements.getWindow().getDecorView()).contains("Science fair winner"));
    }
}
