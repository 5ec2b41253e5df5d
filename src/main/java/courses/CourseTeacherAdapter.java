/*
 * Binds teacher_exam_model items to rows of the courses_teacher layout for the course fragments.
 * The list is held by reference, so the owning fragment fills it and calls notifyDataSetChanged.
 * Each bind writes the batch and class teacher, and shows the semester and course rows only when
 * those values are non-null. Typefaces are loaded once in the constructor and applied on every
 * bind.
 */
package courses;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import exams.teacher_exam_model;

import java.util.ArrayList;

import support.FontTypeface;

public class CourseTeacherAdapter extends RecyclerView.Adapter<CourseTeacherAdapter.viewholder> {
    /**
     * The same list instance the fragment fills; binding and getItemCount read it directly, with
     * no copy.
     */
    ArrayList<teacher_exam_model> items;
    Activity activity;
    String batch_id, uid;
    private final FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;


    public CourseTeacherAdapter(ArrayList<teacher_exam_model> items, Activity activity, String uid) {
        this.items = items;
        this.activity = activity;

        this.uid = uid;

        // The three typefaces are fetched once here and reused by every bind, so binding does not
        // load fonts.
        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();


    }


    @Override
    public CourseTeacherAdapter.viewholder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.courses_teacher, parent, false);
        viewholder myViewHolder = new viewholder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final CourseTeacherAdapter.viewholder holder, final int i) {
        // Position i indexes the shared list, which only stays in step if the fragment notifies
        // after each change to it.
        holder.name.setText(items.get(i).getBatch());
        holder.class_teacher.setText(items.get(i).getClass_teacher());

        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // row that once showed a semester would keep it for an item that has none.
        if(items.get(i).getSemester()!=null){
            holder.semester_layout.setVisibility(View.VISIBLE);
            holder.semester.setText(items.get(i).getSemester());
        }
        else {
            holder.semester_layout.setVisibility(View.GONE);
        }
        // Same rule for the course row: shown with its text only when a course name is set.
        if(items.get(i).getCourse_name()!=null){
            holder.course_layout.setVisibility(View.VISIBLE);
            holder.course.setText(items.get(i).getCourse_name());
        }
        else {
            holder.course_layout.setVisibility(View.GONE);
        }

        // Fonts are set on each bind; header gets the subheader face, and name gets the header
        // face.
        holder.name.setTypeface(headerTypeface);
        holder.class_teacher.setTypeface(descriptionTypeface);
        holder.header.setTypeface(subheaderTypeface);

    }


    @Override
    public int getItemCount() {
        // Counts the shared list, so the row count follows whatever the fragment last added or
        // cleared.
        return items.size();
    }

    /**
     * An inner, non-static class, so it can reach activity for the semester label text.
     */
    class viewholder extends RecyclerView.ViewHolder {
        View root;
        TextView name, class_teacher,semester_label,course_label,course,semester;
        TextView header;
        LinearLayout semester_layout, course_layout;

        public viewholder(View itemView) {
            super(itemView);
            root = itemView;
            name = (TextView) itemView.findViewById(R.id.name);
            class_teacher = (TextView) itemView.findViewById(R.id.classteacher);
            header=(TextView)itemView.findViewById(R.id.header);
            semester_layout=(LinearLayout)itemView.findViewById(R.id.semester_layout);
            course_layout=(LinearLayout)itemView.findViewById(R.id.course_layout);
            course_label=(TextView)itemView.findViewById(R.id.course_label);
            course=(TextView)itemView.findViewById(R.id.course);
            semester_label=(TextView)itemView.findViewById(R.id.semester_label);
            // The label is the semester string followed by " : ". It is the same for every item,
            // so it is set once per holder rather than in onBindViewHolder.
            semester_label.setText(activity.getString(R.string.semester)+" : ");
            semester=(TextView)itemView.findViewById(R.id.semester);

        }
    }
}
