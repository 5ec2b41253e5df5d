/*
 * Binds a list of exam-group records to cards in a RecyclerView and opens the next screen when a
 * card's buttons are tapped. The constructor reads the signed-in user's type once from the local
 * SQLite user record. That value then decides, for every row, which card sections are hidden and
 * whether the result button shows. Each bound row stores its group id as the tag of its name view.
 * The click listeners are attached once per holder, read that tag at tap time, and send it to the
 * next activity with the adapter's uid and batch_id.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import exams.StudentExamScore;
import exams.exam_group_model;
import exams.exam_subject;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;

public class exam_group_adapter extends RecyclerView.Adapter<exam_group_adapter.viewholder>
{
    ArrayList<exam_group_model>items;

    Activity activity;
    String batch_id,uid,type_id;

    /**
     * Referencing Fonts
     * **/
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    String student_id="",id;

    public exam_group_adapter(ArrayList<exam_group_model> items, String batch_id, String uid, Activity activity,String student_id)
    {
        this.items = items;
        this.activity = activity;
        this.batch_id = batch_id;
        this.uid = uid;
        this.student_id=student_id;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user = new HashMap<>();
        user = db.getUserDetails();

        // The stored user record must contain a user_type entry. If it is missing, get returns
        // null and toString throws a NullPointerException, so the adapter cannot be built. The
        // value is read only here, so a changed user type shows only after a new adapter is
        // created.
        type_id=user.get("user_type").toString();

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_group,parent,false);
        viewholder v2= new viewholder(v);
        return v2;
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {

        holder.name.setText(items.get(position).getName());
        holder.is_date_published.setText(items.get(position).getIs_date());
        holder.is_result_published.setText(items.get(position).getIs_exam_published());
        holder.exam_type.setText(items.get(position).getType());
        holder.date.setText(items.get(position).getDate());

        // exam_status must not be null, because equals is called on it below.
        String exam_status=items.get(position).getExam_status();

        // Type "3" hides only the management layout. Types "1" and "2" also hide the exam-type
        // header and start with the result button shown, and the status check below makes the
        // final decision. Any other type changes no visibility here, so its rows keep whatever the
        // layout or a recycled holder last set.
        if(type_id.equals("3"))
        {
            holder.layout.setVisibility(View.GONE);

        }else if(type_id.equals("2")||type_id.equals("1")){
            holder.layout.setVisibility(View.GONE);
            holder.header_examtype.setVisibility(View.GONE);
            holder.view_result.setVisibility(View.VISIBLE);
        }

        // For types "1" and "2" the result button ends visible only when exam_status is "1".
        // Example: type "2" with status "0" sets view_result visible above, then this else branch
        // sets it gone. Type "3" is touched by neither branch.
        if(exam_status.equals("1"))
        {
            if(type_id.equals("2"))
            {
                holder.view_result.setVisibility(View.VISIBLE);
            }else if(type_id.equals("1"))
            {
                holder.view_result.setVisibility(View.VISIBLE);
            }

        }else{
            if(type_id.equals("2"))
            {
                holder.view_result.setVisibility(View.GONE);
            }else if(type_id.equals("1"))
            {
                holder.view_result.setVisibility(View.GONE);

            }
        }

        holder.name.setTypeface(headerTypeface);
        holder.date.setTypeface(subheaderTypeface);

        holder.is_date_published.setTypeface(descriptionTypeface);
        holder.is_result_published.setTypeface(descriptionTypeface);
        holder.exam_type.setTypeface(descriptionTypeface);

        // The tag carries this row's group id to the listeners set in the holder's constructor.
        // Because holders are recycled, the listeners must read the id of whichever row is
        // currently bound rather than a fixed value.
        holder.name.setTag(items.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This is an inner, non-static class, so its listeners use the adapter's activity, uid,
     * batch_id, student_id and type_id. type_id is already set by the adapter constructor when
     * holders are created.
     */
    class viewholder extends RecyclerView.ViewHolder
    {
        TextView name,is_date_published,is_result_published,exam_type,date;
        CardView manage,view_result;
        LinearLayout header_examtype,result,layout;

        public viewholder(View itemView)
        {
            super(itemView);
            name=(TextView) itemView.findViewById(R.id.name);
            is_date_published=(TextView) itemView.findViewById(R.id.is_date_published);
            is_result_published=(TextView) itemView.findViewById(R.id.is_result_published);
            exam_type=(TextView) itemView.findViewById(R.id.exam_type);
            date=(TextView) itemView.findViewById(R.id.date);
            manage=(CardView) itemView.findViewById(R.id.manage);
            view_result=(CardView) itemView.findViewById(R.id.view_result);
            layout=(LinearLayout) itemView.findViewById(R.id.layout_examgroup);
            header_examtype=(LinearLayout) itemView.findViewById(R.id.header_exam_type);

            // A view keeps only its last click listener. The unconditional call below therefore
            // replaces this one, and the manage button opens the subject screen for every user
            // type, including "2".
            if(!type_id.equals("2"))
            {
                manage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent ToSubject = new Intent(activity, exam_subject.class);
                        ToSubject.putExtra("uid", uid);
                        ToSubject.putExtra("batch_id",batch_id);
                        ToSubject.putExtra("exam_group_id",name.getTag()+"");
                        activity.startActivity(ToSubject);
                    }
                });
            }

            manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ToSubject = new Intent(activity, exam_subject.class);
                    ToSubject.putExtra("uid", uid);
                    ToSubject.putExtra("batch_id",batch_id);
                    ToSubject.putExtra("exam_group_id",name.getTag()+"");
                    activity.startActivity(ToSubject);
                }
            });

            // Opens the score screen for the tapped row's group and also sends student_id.
            view_result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ToStudentExamScore = new Intent(activity, StudentExamScore.class);
                    ToStudentExamScore.putExtra("uid", uid);
                    ToStudentExamScore.putExtra("batch_id",batch_id);
                    ToStudentExamScore.putExtra("student_id", student_id);
                    ToStudentExamScore.putExtra("exam_group_id",name.getTag()+"");
                    activity.startActivity(ToStudentExamScore);
                }
            });
        }



    }
}
