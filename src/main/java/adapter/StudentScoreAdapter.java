/*
 * Shows one card per subject score in a RecyclerView, filling each from an ExamScoreModel.
 * onBindViewHolder sets the subject name and status, hides the mark or grade block when that value
 * is null, and shows a no-remarks string for an empty remark. It applies the header typeface to
 * the subject name and the description typeface to the other texts. The typefaces are loaded from
 * FontTypeface once, in the constructor.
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

import com.jaltetor.iqss.R;

import exams.ExamScoreModel;

import java.util.ArrayList;

import support.FontTypeface;

public class StudentScoreAdapter extends RecyclerView.Adapter<StudentScoreAdapter.viewholder> {

    ArrayList<ExamScoreModel> items;
    Activity activity;

    private final FontTypeface typefaces;
    private final Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;


    public StudentScoreAdapter(ArrayList<ExamScoreModel> data, Activity activity) {

        this.items = data;
        this.activity = activity;

        typefaces = new FontTypeface(activity);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        viewholder viewHolder;

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.studentscore, parent, false);

        viewHolder = new viewholder(itemView);



        return viewHolder;
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {

        holder.name.setText(items.get(position).getName());
        holder.status.setText(items.get(position).getStatus());

        // Both checks run on every bind, so a reused holder that hid a block for an earlier
        // subject shows it again when this one has a value. A row can show mark only, grade only,
        // both or neither.
        if(items.get(position).getMark() == null){

            holder.mark_layout.setVisibility(View.GONE);

        }else {

            holder.mark_layout.setVisibility(View.VISIBLE);

        }

        if(items.get(position).getGrade() == null){

            holder.grade_layout.setVisibility(View.GONE);

        }else {

            holder.grade_layout.setVisibility(View.VISIBLE);

        }

        // Set even when the value is null, which clears text left over from the previous subject
        // while its block is hidden.
        holder.mark.setText(items.get(position).getMark());
        holder.grade.setText(items.get(position).getGrade());

        // An empty remark shows the no_remarks string resource instead. getRemark must not return
        // null here, because isEmpty would throw.
        if(items.get(position).getRemark().isEmpty()){

            holder.remark.setText(activity.getResources().getString(R.string.no_remarks));

        }else {

            holder.remark.setText(items.get(position).getRemark());

        }

        // Fonts are applied again on each bind rather than once when the holder is created. The
        // status and the mark and grade headers use the description typeface, the same as the
        // values.
        holder.name.setTypeface(headerTypeface);

        holder.mark.setTypeface(descriptionTypeface);
        holder.remark.setTypeface(descriptionTypeface);
        holder.grade.setTypeface(descriptionTypeface);
        holder.status.setTypeface(descriptionTypeface);
        holder.mark_header.setTypeface(descriptionTypeface);
        holder.grade_header.setTypeface(descriptionTypeface);
        holder.status_header.setTypeface(descriptionTypeface);



    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the views of one studentscore row once. The name field is bound to the view with id
     * subject.
     */
    class viewholder extends RecyclerView.ViewHolder {

        TextView name, mark, grade, remark, status, mark_header, grade_header, status_header;

        LinearLayout mark_layout,grade_layout;

        public viewholder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.subject);
            mark = itemView.findViewById(R.id.mark);
            grade = itemView.findViewById(R.id.grade);
            remark = itemView.findViewById(R.id.remark);
            status = itemView.findViewById(R.id.status);

            mark_header = itemView.findViewById(R.id.mark_header);
            grade_header = itemView.findViewById(R.id.grade_header);
            mark_layout = itemView.findViewById(R.id.mark_layout);
            grade_layout = itemView.findViewById(R.id.grade_layout);
            status_header = itemView.findViewById(R.id.status_header);


        }
    }
}
