/*
 * Lists a student's batches in a RecyclerView and routes taps on each row to exam, skills or
 * results screens. The constructor reads the signed-in user's type once from the local SQLite
 * store. onBindViewHolder fills each row from a StudentBatchesModel, shows or hides the semester
 * and the skills and results controls, and installs click handlers. Every screen it launches gets
 * uid and the row's batch id. The row's exam type and the user type decide which screen opens and
 * whether student_id is passed.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cbse_2017.ExamResultsActivity;
import cbse_2017.Examinations;
import cbse_2017.ParentSkillsActivity;
import cbse_2017.SelectSkillPopUp;
import cbse_2017.StudentsListResults;

import com.jaltetor.iqss.R;

import exams.exam_group;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;

public class StudentBatchAdapter extends RecyclerView.Adapter<StudentBatchAdapter.viewholder> {

    /**
     * Read once from the stored user details. The values "1" and "2" select the screens that also
     * receive student_id.
     */
    private final String user_type;
    ArrayList<StudentBatchesModel> items;
     Activity activity;
    String uid;
    String student_id ="";
    String batch_id;

    private final FontTypeface typefaces;
    private final Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;


    public StudentBatchAdapter(ArrayList<StudentBatchesModel> data, Activity activity, String uid, String student_id) {

        this.items = data;
        this.activity = activity;
        this.uid = uid;
        this.student_id = student_id;;



        // The handler is opened only to read the user details and is closed right after. The
        // "user_type" entry must be present, because calling toString on a missing entry throws.
        SQLiteHandler db = new SQLiteHandler(activity);

        HashMap<String, String> user = new HashMap<>();
        user = db.getUserDetails();

        user_type = user.get("user_type").toString();

        db.close();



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
                .inflate(R.layout.student_batch_item, parent, false);

        viewHolder = new viewholder(itemView);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        holder.name.setText(items.get(position).getName());
        holder.course.setText(items.get(position).getCourse());
        holder.acadamic_year.setText(items.get(position).getAcedamic());
        holder.status.setText(items.get(position).getStatus());

        // A null semester hides both the label and the value, so rows without a semester show
        // neither.
        if (items.get(position).getSemester() != null){

            holder.semester_label.setVisibility(View.VISIBLE);
            holder.semester.setVisibility(View.VISIBLE);
            holder.semester.setText(items.get(position).getSemester());

        }else{

            holder.semester_label.setVisibility(View.GONE);
            holder.semester.setVisibility(View.GONE);

        }

        // Exam type "1" hides the skills and results buttons along with view1 and view2, and "2"
        // shows them. Any other value leaves them as the reused holder last had them.
        if (items.get(position).getExam_type().equals("1")){

            holder.view1.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
            holder.view_skills.setVisibility(View.GONE);
            holder.view_results.setVisibility(View.GONE);

        }else if (items.get(position).getExam_type().equals("2")){

            holder.view1.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.VISIBLE);
            holder.view_skills.setVisibility(View.VISIBLE);
            holder.view_results.setVisibility(View.VISIBLE);

        }



        // Each handler reads items.get(position) when tapped, using the position captured at bind
        // time. Exam type "2" opens Examinations and anything else opens exam_group, both with
        // uid, student_id and the batch id.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(items.get(position).getExam_type().equals("2")){

                    Intent intent = new Intent(activity, Examinations.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", items.get(position).getId());
                    intent.putExtra("student_id", student_id);
                    activity.startActivity(intent);

                }
                else{

                    Intent intent = new Intent(activity, exam_group.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("student_id", student_id);
                    intent.putExtra("batch_id", items.get(position).getId());
                    activity.startActivity(intent);

                }

            }
        });

        // User types "1" and "2" open ParentSkillsActivity for this student. Any other type opens
        // SelectSkillPopUp for the batch and passes no student_id.
        holder.view_skills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (user_type.equals("1") || user_type.equals("2")){

                    Intent intent = new Intent(activity, ParentSkillsActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", items.get(position).getId());
                    intent.putExtra("student_id", student_id);
                    activity.startActivity(intent);

                }else {

                    Intent intent = new Intent(activity, SelectSkillPopUp.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", items.get(position).getId());
                    activity.startActivity(intent);
                }
            }
        });

        // Uses the same user-type split as the skills button: ExamResultsActivity for this one
        // student, or StudentsListResults for the batch without a student_id.
        holder.view_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (user_type.equals("1") || user_type.equals("2")){

                    Intent intent = new Intent(activity, ExamResultsActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", items.get(position).getId());
                    intent.putExtra("student_id", student_id);
                    activity.startActivity(intent);

                }else {

                    Intent intent = new Intent(activity, StudentsListResults.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", items.get(position).getId());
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
     * Looks up the row's views once when the holder is created. The field named view is the manage
     * control whose tap opens the exam screens.
     */
    class viewholder extends RecyclerView.ViewHolder{

         TextView name, course, acadamic_year, status, view,course_header,acedamic_header,status_header;
         View root;

         private final TextView semester_label,semester,view_skills,view_results;
        private final View view1,view2;

        public viewholder(View itemView) {
            super(itemView);

            this.root = itemView;

            name=itemView.findViewById(R.id.name);
            course=itemView.findViewById(R.id.course);
            acadamic_year=itemView.findViewById(R.id.acedamic_year);
            status=itemView.findViewById(R.id.status);
            view=itemView.findViewById(R.id.manage);
            course_header=itemView.findViewById(R.id.header_course);
            acedamic_header=itemView.findViewById(R.id.header_academic);
            status_header=itemView.findViewById(R.id.header_status);
            semester_label = itemView.findViewById(R.id.semester_label);
            semester = itemView.findViewById(R.id.semester);
            view_skills = itemView.findViewById(R.id.view_skills);
            view_results = itemView.findViewById(R.id.view_results);

            view1 = itemView.findViewById(R.id.view1);
            view2 = itemView.findViewById(R.id.view2);

        }
    }
}
