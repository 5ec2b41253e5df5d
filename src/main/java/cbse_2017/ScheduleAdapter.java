/*
 * Shows one card per scheduled exam subject, with its marks and start and end times. The INTENT
 * string picks a mode: "SCHEDULE_CLICK" hides the view-score button and its divider, while
 * "RESULTS_CLICK" shows them. In results mode, tapping the button opens CBSEExamScore with the
 * uid, batch_id and that row's id. The list is the caller's instance and is read by position on
 * each bind.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.viewholder> {

    ArrayList<CBSEModel> items;
    /**
     * INTENT holds the mode string that decides whether the score button is shown.
     */
    String uid, batch_id, exam_id, user_type, INTENT;
    Activity activity;

    public ScheduleAdapter(ArrayList<CBSEModel> items, String batch_id, String exam_id, String uid,
                           Activity activity, String INTENT) {
        this.items = items;
        this.activity = activity;
        this.batch_id = batch_id;
        this.exam_id = exam_id;
        this.uid = uid;
        this.INTENT = INTENT;

        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> map = new HashMap<>();
        map = db.getUserDetails();
        // user_type is read from the local database's user details when the adapter is created.
        user_type = map.get("user_type");

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // cbsc_schedule_item must contain every id that viewholder looks up, including line_view
        // and view_score_button.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cbsc_schedule_item, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        holder.subject.setText(items.get(position).getSubject());
        holder.max_mark.setText(items.get(position).getMax_mark());
        holder.min_mark.setText(items.get(position).getMin_mark());
        // The start_date view shows the model's start_time and the end_date view shows its
        // end_time.
        holder.start_date.setText(items.get(position).getStart_time());
        holder.end_date.setText(items.get(position).getEnd_time());

        // Visibility is set on every bind because holders are recycled. If INTENT is null or
        // matches neither string, the button keeps whatever visibility the layout or the last bind
        // gave it.
        if (INTENT != null)
            if (INTENT.equals("SCHEDULE_CLICK")) {
                holder.view_score_button.setVisibility(View.GONE);
                holder.line_view.setVisibility(View.GONE);
            } else if(INTENT.equals("RESULTS_CLICK")){
                holder.view_score_button.setVisibility(View.VISIBLE);
                holder.line_view.setVisibility(View.VISIBLE);
            }

        // A listener is attached in every mode. With the button GONE in schedule mode it cannot be
        // tapped, so it only acts in results mode.
        holder.view_score_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(activity, CBSEExamScore.class);
                in.putExtra("uid", uid);
                in.putExtra("batch_id", batch_id);
                // The exam_id extra is the tapped row's own id, read through the position captured
                // at bind time, not the adapter's exam_id field.
                in.putExtra("exam_id", items.get(position).getId());
                activity.startActivity(in);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * viewholder caches every child view of a card. The label views are looked up too, but
     * onBindViewHolder never changes them.
     */
    class viewholder extends RecyclerView.ViewHolder {

        TextView subject, start_date, end_date, max_mark, min_mark,
                view_score_button, end_date_label, max_mark_label, min_mark_label, start_date_label;
        View line_view;

        public viewholder(View itemView) {
            super(itemView);

            subject = (TextView) itemView.findViewById(R.id.subject);
            start_date = (TextView) itemView.findViewById(R.id.start_date);
            end_date = (TextView) itemView.findViewById(R.id.end_date);
            max_mark = (TextView) itemView.findViewById(R.id.max_mark);
            min_mark = (TextView) itemView.findViewById(R.id.min_mark);
            view_score_button = (TextView) itemView.findViewById(R.id.view_score_button);

            start_date_label = (TextView) itemView.findViewById(R.id.start_date_label);
            end_date_label = (TextView) itemView.findViewById(R.id.end_date_label);
            max_mark_label = (TextView) itemView.findViewById(R.id.max_mark_label);
            min_mark_label = (TextView) itemView.findViewById(R.id.min_mark_label);

            line_view = itemView.findViewById(R.id.line_view);

        }
    }
}
