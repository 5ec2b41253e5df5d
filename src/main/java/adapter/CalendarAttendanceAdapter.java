/*
 * Lists AttendanceCalendarModel leave rows in a ListView. It reads the model's fields directly for
 * the date, leave type and reason, and turns the half code into a localized half-day label.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;

import data.AttendanceCalendarModel;

/** The leave records of the day chosen on the teacher's attendance calendar. */
public class CalendarAttendanceAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<AttendanceCalendarModel> items;

    public CalendarAttendanceAdapter(Activity activity, ArrayList<AttendanceCalendarModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AttendanceCalendarModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, because the items carry no id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.calendar_attendance_item, parent, false);
        }
        AttendanceCalendarModel item = items.get(position);
        ((TextView) convertView.findViewById(R.id.date)).setText(item.date);
        ((TextView) convertView.findViewById(R.id.leave_type)).setText(item.leave_type);
        ((TextView) convertView.findViewById(R.id.reason)).setText(item.reason);
        TextView half = (TextView) convertView.findViewById(R.id.half_day);
        // "1" gives the forenoon label and "2" the afternoon label; any other value, such as null
        // or "0", clears the text.
        if ("1".equals(item.half)) {
            half.setText(activity.getString(R.string.forenoon));
        } else if ("2".equals(item.half)) {
            half.setText(activity.getString(R.string.afternoon));
        } else {
            half.setText("");
        }
        // Visibility is decided from the text just set, so a recycled row that showed a half-day
        // label is hidden again when this item has none.
        half.setVisibility(half.getText().length() == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
