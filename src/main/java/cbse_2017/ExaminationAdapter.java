/*
 * Lists exam entries in a RecyclerView and decides, per row, which fields and buttons to show from
 * the caller's user type and each entry's "Yes" flags for published dates and results. The two row
 * buttons either open ScheduleActivity or CBSEExamScore, passing uid, batch, student and exam id
 * as extras, or, for user types 4 and 6, open a popup describing the entry. The adapter keeps the
 * caller's list object itself, so entries the owner appends show up after the owner calls
 * notifyDataSetChanged. show_dialog keeps the open dialog and the matched entry in fields that
 * each call overwrites.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExaminationAdapter extends RecyclerView.Adapter<ExaminationAdapter.viewholder> {
    /**
     * The same list object the owning fragment fills; rows are read from it by position at bind
     * and click time.
     */
    ArrayList<CBSEModel> items;
    Activity activity;
    private Dialog dialog;
    /**
     * Entry matched by the latest show_dialog call, read while filling that popup.
     */
    private CBSEModel item_;
    String uid;
    String batch_id;
    String user_type;
    /**
     * Starts empty and is replaced by the constructor argument.
     */
    String student_id = "";
    String type_id;
    String id;

    /**
     * Stores the caller's values, then reads the stored user details from the local SQLite handler
     * and keeps their user_type in type_id before closing the handler. Row layout and click
     * handling use the user_type argument, not type_id.
     */
    public ExaminationAdapter(ArrayList<CBSEModel> items1, String batch_id, String uid, Activity activity1, String student_id, String user_type) {
        this.items = items1;
        this.activity = activity1;
        this.batch_id = batch_id;
        this.uid = uid;
        this.student_id = student_id;
        this.user_type = user_type;
        HashMap<String, String> userdetails;
        SQLiteHandler db = new SQLiteHandler(activity);
        userdetails = new HashMap<String, String>();
        userdetails = db.getUserDetails();
        type_id = userdetails.get("user_type").toString();
        db.close();
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row to itself; attaching here
        // would add it twice.
        View view = inflater.inflate(R.layout.examinations_item, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        holder.view_line.setVisibility(View.VISIBLE);
        holder.exam.setText(items.get(position).getName());
        holder.type.setText(items.get(position).getType());
        holder.class_name.setText(items.get(position).getClass_name());
        // User types 4 and 6 always see both buttons, relabelled to the view and
        // scheduled-subjects strings, whatever the published flags say.
        if (user_type.equals("4") || user_type.equals("6")) {
            holder.view1.setVisibility(View.VISIBLE);
            holder.main_view.setVisibility(View.VISIBLE);
            holder.schedule_button.setText(activity.getResources().getString(R.string.view));
            holder.results_button.setText(activity.getResources().getString(R.string.scheduled_subjects));
            holder.schedule_button.setVisibility(View.VISIBLE);
            holder.results_button.setVisibility(View.VISIBLE);
        } else if (user_type.equals("1") || user_type.equals("2")) {

            // User types 1 and 2 see only the exam name, and the type, class and their labels are
            // hidden.
            holder.view_line.setVisibility(View.GONE);
            holder.type.setVisibility(View.GONE);
            holder.class_name.setVisibility(View.GONE);
            holder.type_label.setVisibility(View.GONE);
            holder.class_label.setVisibility(View.GONE);

            // The literal is on the left, so a null result flag takes the else branch and hides
            // the button instead of throwing.
            if ("Yes".equals(items.get(position).getResult_published())) {
                holder.results_button.setText(activity.getResources().getString(R.string.scores));
                holder.results_button.setVisibility(View.VISIBLE);
                holder.view1.setVisibility(View.VISIBLE);
            } else {
                holder.view1.setVisibility(View.GONE);
                holder.results_button.setVisibility(View.GONE);
            }

        } else {
            // For any other user type, each button is shown only when its own flag is "Yes". A
            // null flag skips its check, so that button keeps whatever visibility the layout or
            // the recycled row already had.
            holder.view_line.setVisibility(View.VISIBLE);
            if (items.get(position).getResult_published() != null) {
                if (items.get(position).getResult_published().equals("Yes")) {
                    holder.results_button.setVisibility(View.VISIBLE);
                    holder.view1.setVisibility(View.VISIBLE);
                } else {
                    holder.view1.setVisibility(View.GONE);
                    holder.results_button.setVisibility(View.GONE);
                }
            }
            if (items.get(position).getDate_published() != null) {
                if (items.get(position).getDate_published().equals("Yes"))
                    holder.schedule_button.setVisibility(View.VISIBLE);
                else {
                    holder.schedule_button.setVisibility(View.GONE);
                    // This check runs after the result check, so it can hide view1 again. For
                    // example, result "Yes" and date "No" gives a visible results button but a
                    // hidden view1.
                    holder.view1.setVisibility(View.GONE);
                }
            }
            // Both flags must be non-null. The panel shows when either is "Yes": date "No" with
            // result "Yes" shows it, and both "No" hides it.
            if (items.get(position).getDate_published() != null &&
                    items.get(position).getResult_published() != null) {
                if (items.get(position).getDate_published().equals("Yes") ||
                        items.get(position).getResult_published().equals("Yes")) {
                    holder.main_view.setVisibility(View.VISIBLE);
                } else {
                    holder.main_view.setVisibility(View.GONE);
                }
            }

        }

        // The listener captures the position passed to this bind call.
        holder.schedule_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User types 4 and 6 get the detail popup for this entry's id. Others open the
                // schedule screen in SCHEDULE_CLICK mode, with the entry id sent as exam_group_id.
                if (user_type.equals("4") || user_type.equals("6")) {
                    show_dialog(items, items.get(position).getId());
                } else {
                    Intent intent = new Intent(activity, ScheduleActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", batch_id);
                    intent.putExtra("INTENT", "SCHEDULE_CLICK");
                    intent.putExtra("student_id", student_id);
                    intent.putExtra("exam_group_id", items.get(position).getId());
                    activity.startActivity(intent);
                }

            }
        });
        holder.results_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // User types 1 and 2 open the score screen with the entry id as exam_id. Others
                // open the schedule screen in RESULTS_CLICK mode, which sends no student_id.
                if (user_type.equals("1") || user_type.equals("2")) {
                    Intent intent = new Intent(activity, CBSEExamScore.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", batch_id);
                    intent.putExtra("student_id", student_id);
                    intent.putExtra("exam_id", items.get(position).getId());
                    activity.startActivity(intent);

                } else {
                    Intent intent = new Intent(activity, ScheduleActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", batch_id);
                    intent.putExtra("INTENT", "RESULTS_CLICK");
                    intent.putExtra("exam_group_id", items.get(position).getId());
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values and does not
     * search the view tree again.
     */
    class viewholder extends RecyclerView.ViewHolder {
        TextView exam, type_label, type, class_label, class_name, schedule_button, results_button;
        View view_line, view1;
        FrameLayout main_view;

        public viewholder(View itemView) {
            super(itemView);
            exam = (TextView) itemView.findViewById(R.id.exam);
            type_label = (TextView) itemView.findViewById(R.id.type_label);
            type = (TextView) itemView.findViewById(R.id.type);
            class_label = (TextView) itemView.findViewById(R.id.class_label);
            class_name = (TextView) itemView.findViewById(R.id.class_name);
            schedule_button = (TextView) itemView.findViewById(R.id.schedule_button);
            results_button = (TextView) itemView.findViewById(R.id.results_button);
            view1 = itemView.findViewById(R.id.view1);
            view_line = itemView.findViewById(R.id.view_line);
            main_view = (FrameLayout) itemView.findViewById(R.id.main_view);
        }
    }
    /**
     * Builds a new themed dialog on each call and takes the first entry in items1 whose id equals
     * the given id. Each popup field is filled only when its value is non-empty; otherwise the
     * layout's own text stays.
     */
    public void show_dialog(ArrayList<CBSEModel> items1, String id) {
        dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setContentView(R.layout.cbse_exam_view_popup);
        // setting values to dialog
        for (CBSEModel item : items1) {
            if (id.equals(item.getId())) {
                item_ = item;
                break;
            }

        }
        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        TextView exam_group = (TextView) dialog.findViewById(R.id.exam_group);
        TextView date_published = (TextView) dialog.findViewById(R.id.date_published);
        TextView is_final = (TextView) dialog.findViewById(R.id.is_final);
        TextView type = (TextView) dialog.findViewById(R.id.type);
        TextView result_published = (TextView) dialog.findViewById(R.id.result_published);
        TextView exam_date = (TextView) dialog.findViewById(R.id.exam_date);
        TextView class_name = (TextView) dialog.findViewById(R.id.class_name);
        if (!TextUtils.isEmpty(item_.getName()))
            exam_group.setText(item_.getName());
        // Flags are shown as localized yes/no. "Yes" gives the yes string, and any other non-empty
        // value, such as "No", gives the no string.
        if (!TextUtils.isEmpty(item_.getDate_published()))
            if (item_.getDate_published().equals("Yes"))
                date_published.setText(activity.getResources().getString(R.string.yes));
            else
                date_published.setText(activity.getResources().getString(R.string.no));
        if (!TextUtils.isEmpty(item_.getIs_final()))
            if (item_.getIs_final().equals("Yes"))
                is_final.setText(activity.getResources().getString(R.string.yes));
            else
                is_final.setText(activity.getResources().getString(R.string.no));
        if (!TextUtils.isEmpty(item_.getType()))
            type.setText(item_.getType());
        if (!TextUtils.isEmpty(item_.getResult_published()))
            if (item_.getResult_published().equals("Yes"))
                result_published.setText(activity.getResources().getString(R.string.yes));
            else
                result_published.setText(activity.getResources().getString(R.string.no));
        if (!TextUtils.isEmpty(item_.getExam_date()))
            exam_date.setText(item_.getExam_date());
        if (!TextUtils.isEmpty(item_.getClass_name()))
            class_name.setText(item_.getClass_name());
        // now that the dialog is set up, it's time to show it
        dialog.show();
        // The popup closes on a tap outside it or on the close icon.
        dialog.setCanceledOnTouchOutside(true);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
