/*
 * Fills a RecyclerView with exam score rows from an ExamScoreModel list. Each row shows the name,
 * and mark and grade sections appear only when those values are non-null. An optional two-part
 * split score, a remark that falls back to a no-remarks string, and a profile picture loaded with
 * Glide complete the row. The fonts are resolved once from FontTypeface in the constructor and
 * applied on every bind.
 */
package adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;

import exams.ExamScoreModel;

import java.util.ArrayList;

import support.FontTypeface;

public class ExamScoreAdapter extends RecyclerView.Adapter<ExamScoreAdapter.viewholder> {

    ArrayList<ExamScoreModel> items;
    Activity activity;
    String uid;
    String auth_key;

    private final FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;

    /**
     * The three typefaces are looked up once here, so binding does not create them again for each
     * row.
     */
    public ExamScoreAdapter(ArrayList<ExamScoreModel> al_timetable, Activity activity, String uid, String auth_key) {
        this.items = al_timetable;
        this.activity=activity;
        this.uid=uid;
        this.auth_key=auth_key;
        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
    }

    @Override
    public ExamScoreAdapter.viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.examscore, parent, false);
        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(ExamScoreAdapter.viewholder holder, int position) {
        // The name view's tag carries the item id, so code with access to the view can tell which
        // record it shows.
        holder.name.setTag(items.get(position).getId());
        holder.name.setText(items.get(position).getName());

        //marks and grade
        if(items.get(position).getMark() == null)
            holder.mark_layout.setVisibility(View.GONE);
        else
            holder.mark_layout.setVisibility(View.VISIBLE);
        // A null mark or grade hides only its own section; the text below is still set in both
        // cases.
        if(items.get(position).getGrade() == null)
            holder.grade_layout.setVisibility(View.GONE);
        else
            holder.grade_layout.setVisibility(View.VISIBLE);

        holder.mark.setText(items.get(position).getMark());
        holder.grade.setText(items.get(position).getGrade());

        //split score:
        if(items.get(position).getSplit_1_name() != null)
        {
            // The split section depends only on split_1_name; split_2 name and mark are shown
            // without their own null check.
            holder.split_layout.setVisibility(View.VISIBLE);

            holder.split_1.setText(items.get(position).getSplit_1_name());
            holder.split_1_score.setText(items.get(position).getSplit_1_mark());

            holder.split_2.setText(items.get(position).getSplit_2_name());
            holder.split_2_score.setText(items.get(position).getSplit_2_mark());
        }
        else
        {
            holder.split_layout.setVisibility(View.GONE);
        }

        // The remark must be non-null here; an empty one shows the no_remarks string.
        if(items.get(position).getRemark().isEmpty())
            holder.remark.setText(activity.getResources().getString(R.string.no_remarks));
        else
            holder.remark.setText(items.get(position).getRemark());

        //pic load
         Glide.with(activity)
                .load(items.get(position).getImage())
                .placeholder(R.drawable.profile_head)
                 .dontAnimate()
                .into(holder.pic);

        // Fonts are set on every bind, so each recycled holder always ends up with the same fonts.
        holder.name.setTypeface(headerTypeface);
        holder.mark.setTypeface(descriptionTypeface);
        holder.remark.setTypeface(subheaderTypeface);
        holder.grade.setTypeface(descriptionTypeface);

        holder.mark_header.setTypeface(headerTypeface);
        holder.grade_header.setTypeface(headerTypeface);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the views of the examscore layout, including the three sections whose visibility
     * changes per row.
     */
    class viewholder extends RecyclerView.ViewHolder
    {
        TextView name,mark,grade,remark,split_2_score,split_1_score,split_2,split_1,mark_header,grade_header;
        LinearLayout mark_layout,grade_layout,split_layout;
        CircularImageView pic;

        public viewholder(View itemView) {
            super(itemView);

            name = (TextView)itemView.findViewById(R.id.name);
            mark = (TextView)itemView.findViewById(R.id.mark);
            grade = (TextView)itemView.findViewById(R.id.grade);
            remark = (TextView)itemView.findViewById(R.id.remark);
            split_2_score = (TextView)itemView.findViewById(R.id.split_2_score);
            split_1_score = (TextView)itemView.findViewById(R.id.split_1_score);
            split_2 = (TextView)itemView.findViewById(R.id.split_2);
            split_1 = (TextView)itemView.findViewById(R.id.split_1);
            mark_header = (TextView)itemView.findViewById(R.id.mark_header);
            grade_header = (TextView)itemView.findViewById(R.id.grade_header);

            mark_layout = (LinearLayout)itemView.findViewById(R.id.mark_layout);
            grade_layout = (LinearLayout)itemView.findViewById(R.id.grade_layout);
            split_layout = (LinearLayout)itemView.findViewById(R.id.split_layout);

            pic = (CircularImageView)itemView.findViewById(R.id.pic);
        }
    }
}
