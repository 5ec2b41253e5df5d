/*
 * Covers the transport device flow. stationsFor sets the Android ID to a device id, opens the
 * dashboard with uid 51 and that id, and clicks morning entry. It then checks that stations_select
 * was started and builds it from the started intent. The tests check three cases: an approved
 * device's two stations and the Attendance intent a station tap produces; an unapproved device's
 * message with an empty list; and a device unknown at sign-in, which is sent through login to
 * routes_list. In that last case the test picks a route and checks the device row stored for it.
 */
package transport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.iqss.AppTest;
import com.jaltetor.iqss.LoginTest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.login;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A transport device is registered on a route, waits for approval, and once approved lists its route's stations. */
public class TransportDeviceTest extends AppTest {

    private stations_select stationsFor(String deviceId) throws Exception {
        signIn("bus1", "bus123");
        // The Android ID is written into Robolectric's secure settings before any activity is
        // built, so the screens read this device id.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // login opens the approved device's dashboard with these extras
        Intent intent = new Intent(context(), dashboard.class).putExtra("uid", "51").putExtra("device_id", deviceId);
        dashboard dash = Robolectric.buildActivity(dashboard.class, intent).setup().get();
        dash.findViewById(R.id.morning_entry).performClick();
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(stations_select.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(stations_select.class, next).setup().get();
    }

    @Test
    public void approvedDeviceListsItsRoutesStations() throws Exception {
        stations_select screen = stationsFor("bus-tablet-1");
        final ListView list = screen.findViewById(R.id.stations);
        // The stations arrive after setup, so the test waits for both before reading positions 0
        // and 1.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Oak Street", list.getAdapter().getItem(0));
        assertEquals("Mill Road", list.getAdapter().getItem(1));

        // Clicking Oak Street at position 0 must produce an Attendance intent with station 1,
        // entry mode and section 1. These are the same extras TransportAttendanceTest opens
        // Attendance with.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Attendance.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("station_id"));
        assertEquals("entry", next.getStringExtra("mode"));
        assertEquals("1", next.getStringExtra("section_id"));
    }

    @Test
    public void newDevicePicksARouteAndIsToldToWaitForApproval() throws Exception {
        // a device the school does not know yet: login sends it on to pick a route
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "bus-tablet-9");
        // This test signs in through the real login screen instead of signIn, so that login itself
        // decides where the unknown device goes.
        final login signIn = Robolectric.buildActivity(login.class).setup().get();
        LoginTest.type(signIn, "bus1", "bus123");
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume it. The
        // next line then takes the intent.
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(routes_list.class.getName(), intent.getComponent().getClassName());
        routes_list screen = Robolectric.buildActivity(routes_list.class, intent).setup().get();
        ListView routes = screen.findViewById(R.id.routes);
        // Position 1 is South route. Clicking it must store the device with route_id "2" and
        // approved "0".
        assertEquals("South route", routes.getAdapter().getItem(1));

        shadowOf(routes).performItemClick(1);
        final TextView message = screen.findViewById(R.id.message);
        final String waiting = screen.getString(R.string.no_approve);
        // Registration answers asynchronously, so the test waits for the message view to show the
        // no_approve text.
        waitUntil(() -> waiting.equals(message.getText().toString()));
        JSONObject device = store.find("transport_devices", "device_id", "bus-tablet-9");
        assertEquals("2", device.getString("route_id"));
        assertEquals("0", device.getString("approved"));
    }

    @Test
    public void unapprovedDeviceIsToldSo() throws Exception {
        stations_select screen = stationsFor("bus-tablet-2");
        // bus-tablet-2 gets an empty-state view, so the wait ends when that view appears. Its text
        // and an empty station list are then checked.
        waitUntil(() -> screen.findViewById(R.id.no_date_textview) != null);
        assertEquals("This device is not approved yet",
                ((TextView) screen.findViewById(R.id.no_date_textview)).getText().toString());
        assertEquals(0, ((ListView) screen.findViewById(R.id.stations)).getAdapter().getCount());
    }
}
