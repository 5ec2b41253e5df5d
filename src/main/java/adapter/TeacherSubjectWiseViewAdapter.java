/*
 * Shows one row per attendance record with its timestamp, subject, batch and a present or absent
 * tag. Absences that carry a leave type or a reason get extra rows for them. Like
 * TeacherListAdapter, it uses the caller's list as the displayed list and keeps a separate
 * snapshot filled by set_items. filiter rebuilds the displayed list from that snapshot by name.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import data.FeedItem_attendance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TeacherSubjectWiseViewAdapter extends RecyclerView.Adapter<TeacherSubjectWiseViewAdapter.ViewHolder> {

    private List<FeedItem_attendance> feedItemInboxes;
    private Activity activity;
    private LayoutInflater inflater;
    LinearLayout layout;
    TextView no_resultTextView;
    private List<FeedItem_attendance> temp_array;
    String auth_key;
    private final int sdk;
    public TeacherSubjectWiseViewAdapter(Activity activity, List<FeedItem_attendance> feedItemInboxes,String auth_key) {
        this.feedItemInboxes = feedItemInboxes;
        this.activity = activity;
        this.temp_array=new ArrayList<>();
        this.auth_key=auth_key;
        // The SDK level is cached once; the present and absent branches use setBackgroundDrawable
        // below Jelly Bean and setBackground from API 16.
        sdk = android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View mainView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.teacher_subject_wise_feeds, viewGroup, false);
            ViewHolder holder = new ViewHolder(mainView);

            mainView.setTag(holder);
            return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final FeedItem_attendance item_attendance = feedItemInboxes.get(i);

        viewHolder.timestamp.setText(item_attendance.getTimeStamp());
        // The status decides the tag: "1" is present, any other non-null value is absent, and null
        // blanks the tag. Every branch sets the visibility of both the leave type and reason rows,
        // because a recycled holder keeps whatever the last bind left.
        if(feedItemInboxes.get(i).getIs_present()!=null)
        {
            if(feedItemInboxes.get(i).getIs_present().equals("1")){
                viewHolder.status.setText(activity.getString(R.string.present));
                viewHolder.status.setTextColor(Color.WHITE);
                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.status.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.os_log_tag_bck_present));
                } else if (Build.VERSION.SDK_INT >= 16) {
                    viewHolder.status.setBackground(activity.getResources().getDrawable(R.drawable.os_log_tag_bck_present));
                }
                viewHolder.reason_layout.setVisibility(View.GONE);
                viewHolder.leave_type_layout.setVisibility(View.GONE);
            }
            else{
                viewHolder.status.setText(activity.getString(R.string.absent));
                viewHolder.status.setTextColor(Color.WHITE);
                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.status.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.os_log_tag_bck_absent));
                } else if (Build.VERSION.SDK_INT >= 16) {
                    viewHolder.status.setBackground(activity.getResources().getDrawable(R.drawable.os_log_tag_bck_absent));
                }

                // Leave type and reason appear only for absences, each independently when
                // non-null. An absence with neither shows just the tag.
                if(feedItemInboxes.get(i).getLeave_type()!=null)
                {
                    viewHolder.leave_type_layout.setVisibility(View.VISIBLE);
                    viewHolder.leave_type.setText(item_attendance.getLeave_type());
                }
                else{
                    viewHolder.leave_type_layout.setVisibility(View.GONE);
                }

                if(feedItemInboxes.get(i).getReason()!=null){
                    viewHolder.reason_layout.setVisibility(View.VISIBLE);
                    viewHolder.reason.setText(item_attendance.getReason());
                }
                else{
                    viewHolder.reason_layout.setVisibility(View.GONE);
                }
            }
        }
        else{
            // A null status clears the text and the background; setBackgroundDrawable(null) is
            // used on every API level here.
            viewHolder.status.setText("");
            viewHolder.status.setBackgroundDrawable(null);
            viewHolder.reason_layout.setVisibility(View.GONE);
            viewHolder.leave_type_layout.setVisibility(View.GONE);
        }
        // Subject and batch are set in every case, outside the status branches.
        viewHolder.subject.setText(item_attendance.getSubject());
        viewHolder.course_batch.setText(item_attendance.getBatch());

    }

    @Override
    public int getItemCount() {
        return feedItemInboxes.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView timestamp,course_batch,subject;
        TextView status,leave_type,reason;
        LinearLayout leave_type_layout,reason_layout;
        public ViewHolder(View itemView) {
            super(itemView);
            status=(TextView)itemView.findViewById(R.id.status);
            timestamp=(TextView)itemView.findViewById(R.id.timestamp);
            subject=(TextView)itemView.findViewById(R.id.subject);
            course_batch=(TextView)itemView.findViewById(R.id.course_batch);
            leave_type=(TextView)itemView.findViewById(R.id.leave_type);
            reason=(TextView)itemView.findViewById(R.id.reason);
            leave_type_layout=(LinearLayout)itemView.findViewById(R.id.leave_type_layout);
            reason_layout=(LinearLayout)itemView.findViewById(R.id.reason_layout);
        }
    }

    /**
     * Lowercases the query with the default locale, empties the displayed list, then refills it
     * from temp_array. It adds every item whose lowercased name contains the query, or all items
     * when the query is empty, and returns true when the result is empty.
     */
    public boolean filiter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        Log.e("list",charText);
        feedItemInboxes.clear();
        if (charText.length() == 0) {
            feedItemInboxes.addAll(temp_array);
        }
        else
        {
            for (FeedItem_attendance mp : temp_array)
            {
                if (mp.getName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    feedItemInboxes.add(mp);
                }
            }
        }
        boolean  flag=feedItemInboxes.size()==0;
        notifyDataSetChanged();
        return flag;
    }

    /**
     * Must run before filiter; otherwise temp_array is empty and any query, even an empty one,
     * leaves no rows.
     */
    public void set_items(List<FeedItem_attendance> list){
        temp_array.clear();
        temp_array.addAll(list);
    }
}
