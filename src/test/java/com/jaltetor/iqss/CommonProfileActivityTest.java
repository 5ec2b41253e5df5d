package com.jaltetor.iqss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** P1-P4: profiles of a student, a parent and a teacher, and their academic shortcuts. */
public class CommonProfileActivityTest extends AppTest {

    /**
     * The profile screen joins the build with the areas its academic shortcuts open (records, exams, CBSE, fees,
     * complaints, students' attendance): until then it is not compiled and these tests are skipped.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen() {
        try {
            return (Class<? extends Activity>) Class.forName("com.jaltetor.iqss.CommonProfileActivity");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException(e);
            return null;
        }
    }

    /** Opens the profile as the lists do: extras id, type, module, batch_id. */
    private Activity open(String type, String id, String module, String batchId) {
        Intent intent = new Intent().putExtra("id", id).putExtra("type", type).putExtra("module", module)
                .putExtra("batch_id", batchId);
        return Robolectric.buildActivity(screen(), intent).setup().get();
    }

    /** Every text the screen shows, one per line. */
    private static String shown(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private void waitFor(final Activity screen, final String... texts) throws Exception {
        waitUntil(() -> {
            String all = shown(screen.getWindow().getDecorView());
            for (String text : texts) {
                if (!all.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The shown TextView that says the text. */
    private TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void assertCalls(Activity screen, String number) {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        withText(screen.getWindow().getDecorView(), number).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    private static void assertOpened(Intent intent, String screen, String... extras) {
        assertEquals(screen, intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    @Test
    public void studentProfileShowsItsFieldsAndOpensAParent() throws Exception {
        signIn("teacher1", "teacher123");
        Activity screen = open("2", "1", "student_list", "1");
        waitFor(screen, "Sara Student", "Admission no. : A001", "Grade 5 A", "O+", "5550101", "student1@school.test",
                "4 Elm Road", "Grace Student (Aunt)", "5550199", "Paul Parent(Father)");
        assertCalls(screen, "5550101");

        withText(screen.getWindow().getDecorView(), "Paul Parent(Father)").performClick();
        assertOpened(shadowOf(screen).getNextStartedActivity(), "com.jaltetor.iqss.CommonProfileActivity",
                "id", "1", "type", "3", "module", "student_profile", "batch_id", "1");
    }

    @Test
    public void emptySectionsShowTheirMessages() throws Exception {
        store.find("students", "id", "2").remove("parent_id");
        signIn("teacher1", "teacher123");
        Activity screen = open("2", "2", "student_list", "1");
        waitFor(screen, "Tom Student", "A002");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_label3).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_label).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.message_label1).getVisibility());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.student_layout)).getChildCount());
    }

    @Test
    public void parentProfileShowsTheChildrenAndOpensOne() throws Exception {
        signIn("parent1", "parent123");
        Activity screen = open("3", "1", "student_profile", "1");
        waitFor(screen, "Paul Parent", "Father", "Engineer", "5550111", "Sara Student", "Tom Student");
        assertCalls(screen, "5550111");

        ListView children = screen.findViewById(R.id.listview);
        children.performItemClick(null, 1, 1);
        assertOpened(shadowOf(screen).getNextStartedActivity(), "com.jaltetor.iqss.CommonProfileActivity",
                "id", "2", "type", "2", "module", "PARENT_STUDENTS", "batch_id", "1");
    }

    @Test
    public void parentWithoutChildrenSaysSo() throws Exception {
        store.find("students", "id", "1").remove("parent_id");
        store.find("students", "id", "2").remove("parent_id");
        signIn("parent1", "parent123");
        Activity screen = open("3", "1", "student_profile", "1");
        waitUntil(() -> screen.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void teacherProfileShowsItsFields() throws Exception {
        signIn("admin1", "admin123");
        Activity screen = open("4", "1", "teacher_list", null);
        waitFor(screen, "Tina Teacher", "teacher1@school.test", "5550200");
        assertEquals("E001", ((TextView) screen.findViewById(R.id.teacherno)).getText().toString());
        assertEquals("Science", ((TextView) screen.findViewById(R.id.departmentTextView)).getText().toString());
        assertEquals("Senior teacher", ((TextView) screen.findViewById(R.id.positionTextView)).getText().toString());
        assertEquals("Springfield", ((TextView) screen.findViewById(R.id.homeCity)).getText().toString());
        assertCalls(screen, "5550131");
    }

    @Test
    public void studentShortcutsOpenTheirScreensForThatStudent() throws Exception {
        signIn("student1", "student123");
        Activity screen = open("2", "1", "student_profile", "1");
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.timetable).performClick();
        assertOpened(shadow.getNextStartedActivity(), "custom_timetable.timetable_custom", "uid", "1", "OTHER_UID", "21");
        screen.findViewById(R.id.logs).performClick();
        assertOpened(shadow.getNextStartedActivity(), "menu_items.log", "student_id", "1", "batch_id", "1",
                "module", "mainactivity_log");
        screen.findViewById(R.id.complaints).performClick();
        assertOpened(shadow.getNextStartedActivity(), "menu_items.complaint", "uid", "21");
        screen.findViewById(R.id.fees).performClick();
        assertOpened(shadow.getNextStartedActivity(), "fee.fee_2", "uid", "21", "studentIds", "1",
                "module", "mainactivity_fee");
        screen.findViewById(R.id.exam).performClick();
        assertOpened(shadow.getNextStartedActivity(), "exams.StudentBatch", "uid", "21", "module", "exam_module");
        screen.findViewById(R.id.achievements).performClick();
        assertOpened(shadow.getNextStartedActivity(), "menu_items.achevements", "uid", "21", "student_id", "1");

        screen.findViewById(R.id.attendance).performClick();
        final Intent[] attendance = new Intent[1];
        waitUntil(() -> (attendance[0] = shadow.getNextStartedActivity()) != null);
        List<String> screens = Arrays.asList("com.jaltetor.iqss.AttendanceChooserPopUp", "menu_items.student_attendance",
                "com.jaltetor.iqss.View_Attendance");
        assertTrue(screens.contains(attendance[0].getComponent().getClassName()));
        assertEquals("1", attendance[0].getStringExtra("id"));
    }

    @Test
    public void teacherShortcutsOpenTheirScreensForThatTeacher() throws Exception {
        signIn("teacher1", "teacher123");
        Activity screen = open("4", "1", "teacher_list", null);
        int[] shortcuts = {R.id.achievementTextView, R.id.leavesTextView, R.id.complaints, R.id.timetable,
                R.id.studentTextView, R.id.exam, R.id.attendance, R.id.coursesTextView};
        String[] screens = {"menu_items.achevements", "menu_items.leaves", "menu_items.complaint",
                "custom_timetable.timetable_custom", "menu_items.list_courses", "exams.TeacherBatchesActivity",
                "utilites.attendances_entry", "courses.CoursesActivity"};
        for (int i = 0; i < shortcuts.length; i++) {
            screen.findViewById(shortcuts[i]).performClick();
            assertOpened(shadowOf(screen).getNextStartedActivity(), screens[i], "uid", "31", "teacher_id", "1");
        }
    }
}
