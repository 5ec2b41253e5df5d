/*
 * Lists the batches a teacher handles, each as a card showing batch name, class teacher, course
 * and an optional semester. The card's buttons lead to exam screens. A row's exam type decides
 * both which buttons are shown and where the examinations button leads. Type "2" opens the
 * Examinations screen, and any other value opens the exam-group screen. Skills and results buttons
 * are offered only for type "2" rows whose class-teacher flag is not "0". Listeners are attached
 * in onBindViewHolder and capture the row position. Every screen receives the adapter's uid plus
 * the row's id as batch_id.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cbse_2017.Examinations;
import cbse_2017.SelectSkillPopUp;
import cbse_2017.StudentsListResults;

import com.jaltetor.iqss.R;

import exams.exam_group;
import exams.teacher_exam_model;

import java.util.ArrayList;

import support.FontTypeface;

public class exam_teacher_adapter extends RecyclerView.Adapter<exam_teacher_adapter.viewholder>
{
    ArrayList<teacher_exam_model> items;
    Activity activity;
    String uid,batch_id;

    private final FontTypeface typeface;
    private final Typeface headerTypeface,subheaderTypeface,descriptionTypeface;

    public exam_teacher_adapter(ArrayList<teacher_exam_model> items, Activity activity,String uid)
    {
        this.items = items;
        this.activity = activity;
        this.uid=uid;
        typeface=new FontTypeface(activity);
        headerTypeface=typeface.getHeaderTypeface();
        subheaderTypeface=typeface.getSubheaderTypeface();
        descriptionTypeface=typeface.getDescriptionTypeface();
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_teacher,parent,false);
        viewholder v2=new viewholder(v);
        return v2;
    }

    @Override
    public void onBindViewHolder(viewholder holder,final int position) {
        holder.name.setText(items.get(position).getBatch());
        holder.class_teacher.setText(items.get(position).getClass_teacher());
        holder.course.setText(items.get(position).getCourse_name());

        // Both branches set visibility because holders are recycled. A row without a semester must
        // hide the label and value that an earlier row may have shown.
        if(items.get(position).getSemester()!=null)
        {
            holder.semester.setVisibility(View.VISIBLE);
            holder.semester_label.setVisibility(View.VISIBLE);
            holder.semester.setText(items.get(position).getSemester());
        }else
        {
            holder.semester.setVisibility(View.GONE);
            holder.semester_label.setVisibility(View.GONE);
        }
              /**
         * Exam_type check
         *  1--> Term----->ExamGroup
         *  2--> CBSE----->Examinations
         * **/

        if(items.get(position).getExam_type().equals("1"))
        {
            // Term rows hide the skills and results buttons and both separator views. getExam_type
            // must not return null, or the equals check above throws.
            holder.view1.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
            holder.view_skills.setVisibility(View.GONE);
            holder.view_results.setVisibility(View.GONE);

        }else if(items.get(position).getExam_type().equals("2"))
        {
            // For CBSE rows the four views show unless is_class_teacher is exactly "0", and a null
            // flag counts as a class teacher. Example: a flag of "1" or null shows all four views,
            // while "0" hides them. An exam type other than "1" or "2" leaves these views as the
            // layout or a recycled holder last set them.
            if(items.get(position).getIs_class_teacher()!=null)
            {
                if(items.get(position).getIs_class_teacher().equals("0"))
                {
                    holder.view1.setVisibility(View.GONE);
                    holder.view2.setVisibility(View.GONE);
                    holder.view_skills.setVisibility(View.GONE);
                    holder.view_results.setVisibility(View.GONE);

                }else
                {
                    holder.view1.setVisibility(View.VISIBLE);
                    holder.view2.setVisibility(View.VISIBLE);
                    holder.view_skills.setVisibility(View.VISIBLE);
                    holder.view_results.setVisibility(View.VISIBLE);

                }
            }else
            {
                holder.view1.setVisibility(View.VISIBLE);
                holder.view2.setVisibility(View.VISIBLE);
                holder.view_skills.setVisibility(View.VISIBLE);
                holder.view_results.setVisibility(View.VISIBLE);
            }

        }

        // A new listener is set on every bind and captures this position, so a tap reads items at
        // that index. After items are inserted or removed, rows must be rebound so the captured
        // index matches the row shown.
        holder.examinations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exam type other than "2", including "1" and null-safe values, falls through
                // to the exam-group screen.
                if(items.get(position).getExam_type().equals("2"))
                {
                    Intent ToExaminations=new Intent(activity, Examinations.class);
                    ToExaminations.putExtra("uid",uid);
                    // The row's own id is sent under the batch_id key. The adapter's batch_id
                    // field is never used.
                    ToExaminations.putExtra("batch_id",items.get(position).getId());
                    activity.startActivity(ToExaminations);

                }else {
                    Intent ToExamgroup=new Intent(activity,exam_group.class);
                    ToExamgroup.putExtra("uid",uid);
                    ToExamgroup.putExtra("batch_id",items.get(position).getId());
                    activity.startActivity(ToExamgroup);
                }
            }
        });

        // Users can reach these buttons only when the visibility rules above showed them, but the
        // listeners are attached on every row regardless.
        holder.view_skills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ToSkillPopUp  = new Intent(activity, SelectSkillPopUp.class);
                ToSkillPopUp.putExtra("uid", uid);
                ToSkillPopUp.putExtra("batch_id", items.get(position).getId());
                activity.startActivity(ToSkillPopUp);
            }
        });
        holder.view_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ToStudentResults  = new Intent(activity, StudentsListResults.class);
                ToStudentResults.putExtra("uid",uid);
                ToStudentResults.putExtra("batch_id", items.get(position).getId());
                activity.startActivity(ToStudentResults);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card's views once per holder, so binding only has to set text, visibility and
     * listeners.
     */
    class viewholder extends  RecyclerView.ViewHolder
    {
         TextView name,class_teacher,course,semester,header,course_label,semester_label;
        TextView examinations,view_skills,view_results;
        View view1,view2;
        View root ;
        public viewholder(View root)
        {
            super(root);
            this.root=root;

            name=(TextView)root.findViewById(R.id.name);
            class_teacher=(TextView)root.findViewById(R.id.classteacher);
            header=(TextView)root.findViewById(R.id.header);
            examinations=(TextView)root.findViewById(R.id.manage);
            view_skills=(TextView)root.findViewById(R.id.view_skills);
            view_results=(TextView)root.findViewById(R.id.view_results);
            view1=root.findViewById(R.id.view1);
            view2=root.findViewById(R.id.view2);
            course_label=(TextView) root.findViewById(R.id.course_label);
            course=(TextView) root.findViewById(R.id.course);
            semester_label=(TextView)root.findViewById(R.id.semester_label);
            semester=(TextView)root.findViewById(R.id.semester);
        }
    }
}
