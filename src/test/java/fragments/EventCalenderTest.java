/*
 * Exercises event_calender against seeded events in December 2026 and January 2027, and the
 * add_event form that posts new ones. open builds the screen and waits until the
 * CompactCalendarView holds events for the current month or for December 2026, which marks the
 * load as done. Tests then page through months with the prev and next buttons and pick days by raw
 * touches through tap. Dates are compared in the text forms the app and the store use, such as
 * "2026 Dec 21 10 00 AM".
 */
package fragments;

import static menu_items.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import utilites.add_event;

/** The events calendar by month and day; an admin adds an event. */
public class EventCalenderTest extends AppTest {

    private event_calender open(Intent intent) throws Exception {
        final event_calender screen = Robolectric.buildActivity(event_calender.class, intent).setup().get();
        // Either month is enough. The seed fills December 2026, while everyEventOfTodayIsListed
        // moves events to today and so fills the current month instead.
        waitUntil(() -> !calendar(screen).getEventsForMonth(new Date()).isEmpty()
                || !calendar(screen).getEventsForMonth(day(2026, Calendar.DECEMBER, 1)).isEmpty());
        return screen;
    }

    private event_calender open() throws Exception {
        return open(new Intent(context(), event_calender.class).putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE"));
    }

    private static CompactCalendarView calendar(event_calender screen) {
        return screen.findViewById(R.id.compactcalendar_view);
    }

    private static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTime();
    }

    /**
     * Taps that day's number in the month the calendar shows: weeks start on Monday, row 0 holds the day names,
     * and the library draws each number 40dp in from the cell's top left corner.
     */
    private void tap(event_calender screen, int year, int month, int dayOfMonth) {
        CompactCalendarView view = calendar(screen);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and adding 5 mod 7 maps Monday to 0 and
        // Sunday to 6. For example, 1 Jan 2027 is a Friday (6), so (6+5)%7=4 and the 5th lands in
        // cell 8: column 1 of week 1, drawn in row 2 below the day names.
        int offset = (new GregorianCalendar(year, month, 1).get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int cell = offset + dayOfMonth - 1;
        float inset = 40 * view.getResources().getDisplayMetrics().density;
        // view.getWidth()/7 is integer division, so columns are whole pixels wide.
        float x = inset + (cell % 7) * (view.getWidth() / 7);
        float y = inset + (cell / 7 + 1) * view.getHeightPerDay();
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper delivers the day selection before the caller checks the list, so
        // a test can assert right after tap without waiting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(event_calender screen) {
        return screen.findViewById(R.id.listview);
    }

    @Test
    public void monthsAndDaysShowTheirEvents() throws Exception {
        signIn("parent1", "parent123");
        final event_calender screen = open();
        // For a parent, the add_event button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.add_event).getVisibility());
        assertEquals(2, calendar(screen).getEventsForMonth(day(2026, Calendar.DECEMBER, 1)).size());
        assertEquals(1, calendar(screen).getEventsForMonth(day(2027, Calendar.JANUARY, 1)).size());

        Calendar today = Calendar.getInstance();
        // Counts the months from December 2026 to today; a positive value means today is later, so
        // prev is pressed that many times. For March 2027 this gives (1*12)+2-11=3, so three prev
        // presses.
        int months = (today.get(Calendar.YEAR) - 2026) * 12 + today.get(Calendar.MONTH) - Calendar.DECEMBER;
        for (int i = 0; i < Math.abs(months); i++) {
            screen.findViewById(months > 0 ? R.id.prev_button : R.id.next_button).performClick();
        }
        // One more next press reaches January 2027, where the title shows the first of the month.
        screen.findViewById(R.id.next_button).performClick();
        assertEquals("01 Jan 2027", text(screen.getWindow().getDecorView(), R.id.date_title));
        tap(screen, 2027, Calendar.JANUARY, 5);
        waitUntil(() -> list(screen).getChildCount() == 1);
        assertEquals("Term starts", text(list(screen).getChildAt(0), R.id.title));

        screen.findViewById(R.id.prev_button).performClick();
        assertEquals("01 Dec 2026", text(screen.getWindow().getDecorView(), R.id.date_title));
        tap(screen, 2026, Calendar.DECEMBER, 18);
        // 18 Dec 2026 lists two events: Science fair at 09 00 AM in row 0, then Carol concert.
        waitUntil(() -> list(screen).getChildCount() == 2);
        assertEquals("Science fair", text(list(screen).getChildAt(0), R.id.title));
        assertEquals("09 00 AM", text(list(screen).getChildAt(0), R.id.startdate));
        assertEquals("Carol concert", text(list(screen).getChildAt(1), R.id.title));

        // 19 Dec has no events, so no_events becomes visible as soon as tap returns.
        tap(screen, 2026, Calendar.DECEMBER, 19);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_events).getVisibility());
    }

    /** Opened without extras, as the add form's back press opens it: the date title still opens the date picker. */
    @Test
    public void withoutExtrasTheDateTitleOpensTheDatePicker() throws Exception {
        signIn("admin1", "admin123");
        event_calender screen = open(new Intent(context(), event_calender.class));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the view's origin is dispatched, with no click, and the date
        // picker must then be showing.
        screen.findViewById(R.id.date_title).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opened from the module tile (no date asked), the list holds every event that starts today. */
    @Test
    public void everyEventOfTodayIsListed() throws Exception {
        // Today is written in the store's startdate form with Locale.US, so month names stay
        // English and both events fall on the day the test runs.
        String today = new SimpleDateFormat("yyyy MMM dd", Locale.US).format(new Date());
        store.find("events", "id", "1").put("startdate", today + " 09 00 AM");
        store.find("events", "id", "2").put("startdate", today + " 05 00 PM");
        signIn("parent1", "parent123");
        event_calender screen = open();
        waitUntil(() -> list(screen).getAdapter().getItemCount() > 0);
        assertEquals(2, list(screen).getAdapter().getItemCount());
    }

    private add_event addForm() throws Exception {
        signIn("admin1", "admin123");
        event_calender screen = open();
        // Only the admin's screen shows add_event; the intent its click fires is built into the
        // form.
        screen.findViewById(R.id.add_event).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(add_event.class, started).setup().get();
    }

    private void fill(add_event form, String title, String start, String end) {
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.description)).setText("In the hall");
        ((EditText) form.findViewById(R.id.start_date)).setText(start);
        ((EditText) form.findViewById(R.id.end_date)).setText(end);
        form.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void adminAddsAnEvent() throws Exception {
        final add_event form = addForm();
        // The form takes "yyyy-MM-dd HH:mm", while the store holds "yyyy MMM dd hh mm a". There
        // are three seeded events, so the new one sits at index 3.
        fill(form, "Prize giving", "2026-12-21 10:00", "2026-12-21 12:00");
        waitUntil(() -> form.getString(R.string.event_created).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2026 Dec 21 10 00 AM", store.table("events").get(3).getString("startdate"));

        // After saving, the form starts the calendar. Reopening it from that intent must show the
        // new event on 21 Dec and three events in December.
        event_calender again = open(shadowOf(form).getNextStartedActivity());
        assertEquals(1, calendar(again).getEvents(day(2026, Calendar.DECEMBER, 21)).size());
        assertEquals(3, calendar(again).getEventsForMonth(day(2026, Calendar.DECEMBER, 1)).size());
    }

    @Test
    public void missingTitleIsRefused() throws Exception {
        add_event form = addForm();
        fill(form, "", "2026-12-21 10:00", "2026-12-21 12:00");
        // An empty title sets an error on the field and sends nothing, so the store still has
        // three events.
        assertEquals(form.getString(R.string.enter_event_title), ((EditText) form.findViewById(R.id.title)).getError().toString());
        assertEquals(3, store.table("events").size());
    }

    @Test
    public void endBeforeStartIsRefusedByTheServer() throws Exception {
        final add_event form = addForm();
        fill(form, "Prize giving", "2026-12-21 10:00", "2026-12-20 12:00");
        // An end before the start passes the form and is refused by the server, which yields the
        // error_sending toast and no new row.
        waitUntil(() -> form.getString(R.string.error_sending).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, store.table("events").size());
    }
}
