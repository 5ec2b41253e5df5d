/*
 * Shows a day's subject-wise timetable from a JSONArray, one card per period. Each card shows the
 * time range, the subject or a break label, the employee, and a present/absent badge with leave
 * type and reason. Each bind hides every optional section, then shows only those whose JSON keys
 * are present, so recycled cards carry nothing over. The card whose id matches push_timing_id is
 * highlighted and scrolled to. The parsed times are kept in adapter fields, which the timing text
 * then reads.
 */
package adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectWiseViewAdapter extends RecyclerView.Adapter<SubjectWiseViewAdapter.ViewHolder> {
    private JSONArray feedItems;
    private Context context;
    private final int sdk;
    String push_timing_id = null;
    RecyclerView recyclerView;

    /**
     * push_timing_id may be null, and then every card gets the normal stroke. Otherwise it is
     * compared as a string with each item's "id".
     */
    public SubjectWiseViewAdapter(Context context, JSONArray feedItems, String push_timing_id, RecyclerView recyclerView) {
        this.feedItems = feedItems;
        this.context = context;
        sdk = android.os.Build.VERSION.SDK_INT;
        this.push_timing_id = push_timing_id;
        this.recyclerView = recyclerView;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_subject_wise, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Every optional part is hidden first, and the checks below show only what this item
            // has.
            holder.status_layout.setVisibility(View.GONE);
            holder.subject_layout.setVisibility(View.GONE);
            holder.employee_layout.setVisibility(View.GONE);
            holder.leavetype_layout.setVisibility(View.GONE);
            holder.reason_layout.setVisibility(View.GONE);
            holder.content_layout.setVisibility(View.GONE);
            holder.state_view.setVisibility(View.GONE);
            // Each element must be a JSONObject. Any exception in this bind falls to the outer
            // catch and stops it, leaving the sections that were not yet shown hidden.
            JSONObject items = (JSONObject) feedItems.get(position);

            try {
                // A missing "id" throws into the inner catch, which also skips the time parsing
                // below.
                String push_id = items.getString("id");
                if (push_timing_id != null) {
                    if (push_id.equals(push_timing_id)) {
                        Log.e("push_timing_id", push_timing_id);
                        recyclerView.smoothScrollToPosition(position);
                        if (sdk < 16) {
                            holder.linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.selected_card_stroke));
                        } else if (android.os.Build.VERSION.SDK_INT >= 16) {
                            holder.linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.selected_card_stroke));
                        }
                    } else {

                        if (sdk < 16) {
                            holder.linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.normal_card_stroke));
                        } else if (android.os.Build.VERSION.SDK_INT >= 16) {
                            holder.linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.normal_card_stroke));
                        }
                    }

                } else {
                    if (sdk < 16) {
                        holder.linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.normal_card_stroke));
                    } else if (android.os.Build.VERSION.SDK_INT >= 16) {
                        holder.linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.normal_card_stroke));
                    }
                }

                String start_time = items.getString("start_time");
                String end_time = items.getString("end_time");
                // Start and end times arrive in 24-hour "HH:mm" form and are shown in 12-hour
                // form. For example, "14:05" is parsed and formatted as "02:05 PM", and the AM/PM
                // marker follows the default locale.
                _24HourSDF = new SimpleDateFormat("HH:mm");
                _12HourSDF = new SimpleDateFormat("hh:mm a");
                _24HourDt1 = _24HourSDF.parse(start_time);
                _24HourDt2 = _24HourSDF.parse(end_time);
                System.out.println(_12HourSDF.format(_24HourDt1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This reads the Date fields filled by the inner try. For example, "09:00" and "09:45"
            // give "09:00 AM - 09:45 AM".
            holder.timing.setText(_12HourSDF.format(_24HourDt1) + " - " + _12HourSDF.format(_24HourDt2));

            if (items.has("subject")) {
                // A subject of exactly "Break" is shown as a standalone label, outside the content
                // block. Any other subject is shown in subject_layout.
                if (items.getString("subject").equals("Break")) {
                    holder.state_view.setVisibility(View.VISIBLE);
                    holder.state_view.setText(items.getString("subject"));
                } else {
                    holder.content_layout.setVisibility(View.VISIBLE);
                    holder.subject_layout.setVisibility(View.VISIBLE);
                    holder.subject.setText(items.getString("subject"));
                }

            }
            // Each detail section that is shown also shows content_layout, the block that holds
            // subject, employee, leave type and reason.
            if (items.has("employee")) {
                holder.content_layout.setVisibility(View.VISIBLE);
                holder.employee_layout.setVisibility(View.VISIBLE);
                holder.employee.setText(items.getString("employee"));
            }

            // is_present 1 shows a green PRESENT badge. 0 shows a red ABSENT badge, plus leave
            // type and reason when they are not empty. Any other value leaves status_layout
            // hidden. The badge text is the localized string in upper case.
            if (items.has("is_present")) {
                if (items.getInt("is_present") == 1) {
                    holder.status_layout.setVisibility(View.VISIBLE);
                    holder.status.setBackgroundColor(context.getResources().getColor(R.color.present_green));
                    holder.status.setText(context.getResources().getString(R.string.present).toUpperCase());
                } else if (items.getInt("is_present") == 0) {
                    holder.status_layout.setVisibility(View.VISIBLE);
                    holder.status.setBackgroundColor(context.getResources().getColor(R.color.absent_red));
                    holder.status.setText(context.getResources().getString(R.string.absent).toUpperCase());
                    if (items.has("leave_type")) {
                        if (!items.getString("leave_type").equals("")) {
                            holder.content_layout.setVisibility(View.VISIBLE);
                            holder.leavetype_layout.setVisibility(View.VISIBLE);
                            holder.leavetype.setText(items.getString("leave_type"));
                        }
                    }
                    if (items.has("reason")) {
                        if (!items.getString("reason").equals("")) {
                            holder.content_layout.setVisibility(View.VISIBLE);
                            holder.reason_layout.setVisibility(View.VISIBLE);
                            holder.reason.setText(items.getString("reason"));
                        }
                    }

                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the JSONArray given to the constructor each time it is asked.
        return feedItems.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView timing, status, subject, employee, leavetype, reason, state_view;
        LinearLayout content_layout, subject_layout, employee_layout, leavetype_layout, reason_layout, status_layout, linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            timing = (TextView) itemView.findViewById(R.id.timing);
            status = (TextView) itemView.findViewById(R.id.status);
            subject = (TextView) itemView.findViewById(R.id.subject);
            employee = (TextView) itemView.findViewById(R.id.employee);
            leavetype = (TextView) itemView.findViewById(R.id.leavetype);
            reason = (TextView) itemView.findViewById(R.id.reason);
            state_view = (TextView) itemView.findViewById(R.id.state_view);
            content_layout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            subject_layout = (LinearLayout) itemView.findViewById(R.id.subject_layout);
            employee_layout = (LinearLayout) itemView.findViewById(R.id.employee_layout);
            leavetype_layout = (LinearLayout) itemView.findViewById(R.id.leavetype_layout);
            reason_layout = (LinearLayout) itemView.findViewById(R.id.reason_layout);
            status_layout = (LinearLayout) itemView.findViewById(R.id.status_layout);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }
    }

    /**
     * These are shared by all binds. Each bind creates new formatters, and every successful parse
     * overwrites the dates.
     */
    private SimpleDateFormat _24HourSDF;
    private SimpleDateFormat _12HourSDF;

    private Date _24HourDt1;
    private Date _24HourDt2;
}
