/*
 * Binds a list of ExamScoreModel entries to studentscore row views in a RecyclerView. The list
 * passed in is kept by reference, so its owner adds entries and calls notify; each bind sets the
 * subject, result and remark text, hides the mark and grade sections when those values are null,
 * and applies four bundled font styles.
 */
package exams;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;

public class StudentScoreAdapter extends RecyclerView.Adapter<StudentScoreAdapter.viewholder> {

    ArrayList<ExamScoreModel> items;
    Activity activity;
    /**
     * The list is stored, not copied, so getItemCount always reports its current size.
     */
    public StudentScoreAdapter(ArrayList<ExamScoreModel> items, Activity activity) {
        this.items=items;
        this.activity=activity;
    }


    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false because RecyclerView attaches the row itself.
        view= LayoutInflater.from(parent.getContext()).inflate(R.layout.studentscore,parent,false);

        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {

        holder.name.setText(items.get(position).getName());
        holder.status.setText(items.get(position).getStatus());
        // recycled rows may have been hidden before, so visibility is set both ways
        if(items.get(position).getMark()==null){
            holder.mark_layout.setVisibility(View.GONE);
        }else {
            holder.mark_layout.setVisibility(View.VISIBLE);
        }
        if(items.get(position).getGrade()==null){
            holder.grade_layout.setVisibility(View.GONE);
        }else {
            holder.grade_layout.setVisibility(View.VISIBLE);
        }
        // A null mark or grade clears the text, and its layout is already hidden above.
        holder.mark.setText(items.get(position).getMark());
        holder.grade.setText(items.get(position).getGrade());
        // Remark must be non-null here; an empty string shows the no_remarks resource instead.
        if(items.get(position).getRemark().isEmpty()){
            holder.remark.setText(activity.getResources().getString(R.string.no_remarks));
        }else {
            holder.remark.setText(items.get(position).getRemark());
        }
        // All four typefaces are loaded from assets on every bind: bold for the subject, regular
        // for mark, grade and status, light italic for the remark, semibold for all three headers.
        Typeface typeface1= Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.bold.ttf");
        Typeface typeface2= Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.regular.ttf");
        Typeface typeface3= Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.light-italic.ttf");
        Typeface typeface4= Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.semibold.ttf");
        holder.name.setTypeface(typeface1);
        holder.mark.setTypeface(typeface2);
        holder.remark.setTypeface(typeface3);
        holder.grade.setTypeface(typeface2);
        holder.status.setTypeface(typeface2);
        holder.mark_header.setTypeface(typeface4);
        holder.grade_header.setTypeface(typeface4);
        holder.status_header.setTypeface(typeface4);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per inflated row; every later bind reuses these references.
     */
    class viewholder extends RecyclerView.ViewHolder{
        TextView name,mark,grade,remark,status;

        TextView mark_header;
        TextView grade_header;
        LinearLayout mark_layout;
        LinearLayout grade_layout;
        TextView status_header;

        public viewholder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.subject);
            mark=(TextView)itemView.findViewById(R.id.mark);
            grade=(TextView)itemView.findViewById(R.id.grade);
            remark=(TextView)itemView.findViewById(R.id.remark);
            status=(TextView)itemView.findViewById(R.id.status);
            mark_header=(TextView)itemView.findViewById(R.id.mark_header);
            grade_header=(TextView)itemView.findViewById(R.id.grade_header);
            mark_layout=(LinearLayout)itemView.findViewById(R.id.mark_layout);
            grade_layout=(LinearLayout)itemView.findViewById(R.id.grade_layout);
            status_header=(TextView)itemView.findViewById(R.id.status_header);
        }
    }
}
