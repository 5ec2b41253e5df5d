/*
 * Shows one exam score row per CBSEModel and lets the caller filter those rows by student name.
 * The constructor reads the signed-in user's type from SQLiteHandler once. onBindViewHolder uses
 * that type to choose between a subject heading and a student heading with photo and roll number,
 * and uses each model's fields to choose between a detailed marks layout and a total-and-grade
 * layout. Filtering works from two lists: set_items fills temp_array as the master copy, and
 * filiter rebuilds the displayed items list from it. set_items must therefore run before filiter,
 * or any filter leaves the list empty.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import support.FontTypeface;

public class CBSEScoreAdapter extends RecyclerView.Adapter<CBSEScoreAdapter.viewholder> {
    /**
     * The list shown on screen, held by reference, so the clear and add calls in filiter change
     * the caller's own list object.
     */
    ArrayList<CBSEModel> items;
    Activity activity;
    String uid;
    String auth_key;
    private final FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    /**
     * Master copy filled only by set_items; filiter reads from it and never changes it.
     */
    private final ArrayList<CBSEModel> temp_array;
    private final String user_type;

    public CBSEScoreAdapter(ArrayList<CBSEModel> items, Activity activity, String uid,String auth_key) {
        this.items = items;
        this.activity = activity;
        this.uid = uid;
        temp_array = new ArrayList<>();
        this.auth_key = auth_key;

        // The user type is read once here, so rows will not follow a change of user while this
        // adapter lives.
        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user = new HashMap<>();
        user = db.getUserDetails();
        // The stored user details must hold a user_type entry, because toString is called on
        // whatever get returns.
        user_type = user.get("user_type").toString();
        db.close();


        /* Intializing font */
        typeface = new FontTypeface(activity);
        /* the values of typefaces*/
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
    }

    @Override
    public CBSEScoreAdapter.viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cbsc_examscore_item, parent, false);
        return new viewholder(itemView);
    }

    @Override
    public void onBindViewHolder(CBSEScoreAdapter.viewholder holder, final int position) {

        // User types "1" and "2" get a row headed by the subject, with photo and roll number
        // hidden. Any other type gets the student's photo, roll number and name. Both branches set
        // visibility explicitly so a recycled row keeps nothing from the other mode.
        if (user_type.equals("1") || user_type.equals("2")) {
            holder.pic.setVisibility(View.GONE);
            holder.roll_no.setVisibility(View.GONE);
            holder.roll_no_label.setVisibility(View.GONE);
            holder.student_name.setText(items.get(position).getSubject());
        }
        else
        {
            holder.pic.setVisibility(View.VISIBLE);

            // Glide shows the profile_head drawable until the image loads, and dontAnimate stops a
            // fade when the image replaces it.
            Glide.with(activity).load(items.get(position).getImage_path())
                    .placeholder(R.drawable.profile_head)
                    .dontAnimate()
                    .into(holder.pic);

            holder.roll_no.setVisibility(View.VISIBLE);
            holder.roll_no_label.setVisibility(View.VISIBLE);

            holder.roll_no.setText(items.get(position).getRoll_no());
            holder.student_name.setText(items.get(position).getStudent_name());
        }

        // An empty remark is replaced by the no_remarks string, so the remark view is never left
        // blank.
        if(items.get(position).getRemark().isEmpty()){
            holder.remark.setText(activity.getResources().getString(R.string.no_remarks));
        }
        else
        {
            holder.remark.setText(items.get(position).getRemark());
        }

        // Cleared first because a recycled holder still shows the previous row's status. Only the
        // exact, case-sensitive values "Pass" and "Fail" are mapped to the localized strings. Any
        // other value, or null, leaves the status empty.
        holder.status.setText("");
        if(items.get(position).getStatus()!=null)
        {
            if(items.get(position).getStatus().equals("Pass"))
            {
                holder.status.setText(activity.getResources().getString(R.string.passed));
            }
            else  if(items.get(position).getStatus().equals("Fail"))
            {
                holder.status.setText(activity.getResources().getString(R.string.failed));
            }

        }



        // A non-null written_exam selects the detailed layout: the label and value blocks plus
        // total2 and grade2. Otherwise the compact layout with total1, grade1 and new_layout is
        // shown. Every layout is hidden or shown in both branches, so the recycled row's earlier
        // mode cannot leak through.
        if(items.get(position).getWritten_exam()!=null )
        {
            holder.total1_layout.setVisibility(View.GONE);
            holder.new_layout.setVisibility(View.GONE);
            holder.full_layout.setVisibility(View.VISIBLE);
            holder.total2_layout.setVisibility(View.VISIBLE);
            holder.label_layout1.setVisibility(View.VISIBLE);
            holder.label_layout2.setVisibility(View.VISIBLE);
            holder.value_layout1.setVisibility(View.VISIBLE);
            holder.value_layout2.setVisibility(View.VISIBLE);



            holder.written_exam.setText(items.get(position).getWritten_exam());
            holder.periodic_test.setText(items.get(position).getPeriodic_test());
            holder.note_book.setText(items.get(position).getNote_book());
            holder.subject_enrichment.setText(items.get(position).getSubject_enrichment());
            holder.total2.setText(items.get(position).getTotal());
            holder.grade2.setText(items.get(position).getGrade());
        }
        else
        {
            holder.full_layout.setVisibility(View.GONE);
            holder.total1_layout.setVisibility(View.VISIBLE);
            holder.new_layout.setVisibility(View.VISIBLE);
            holder.total2_layout.setVisibility(View.GONE);
            holder.label_layout1.setVisibility(View.GONE);
            holder.label_layout2.setVisibility(View.GONE);
            holder.value_layout1.setVisibility(View.GONE);
            holder.value_layout2.setVisibility(View.GONE);

            // The test checks only split1_name and split2_score. When both are present, both split
            // rows are shown and all four split values are copied as they are. Otherwise both
            // split rows are hidden.
            if(items.get(position).getSplit1_name() != null && items.get(position).getSplit2_score() != null )
            {
                holder.split_layout1.setVisibility(View.VISIBLE);
                holder.split_layout2.setVisibility(View.VISIBLE);

                holder.split1_name.setText(items.get(position).getSplit1_name());
                holder.split1_score.setText(items.get(position).getSplit1_score());

                holder.split2_name.setText(items.get(position).getSplit2_name());
                holder.split2_score.setText(items.get(position).getSplit2_score());

            }
            else
            {
                holder.split_layout1.setVisibility(View.GONE);
                holder.split_layout2.setVisibility(View.GONE);
            }

            holder.total1.setText(items.get(position).getTotal());
            holder.grade1.setText(items.get(position).getGrade());
        }

    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered list, not temp_array.
        return items.size();
    }

    /**
     * Lowercases the query in the default locale and rebuilds items from temp_array. An empty
     * query restores every model. Any other query keeps the models whose lowercased student name
     * contains it. Example: with three models in temp_array, one of them matching, items ends with
     * one entry and false is returned. With no match, items is empty and true is returned, so the
     * return value means "nothing to show". The rows are refreshed with notifyDataSetChanged.
     */
    public boolean filiter(String charText) {
        charText = charText.toString().toLowerCase(Locale.getDefault());
        Log.e("list", charText);
        items.clear();
        boolean ans = false;
        if (charText.length() == 0) {
            items.addAll(temp_array);
        } else {
            for (CBSEModel model : temp_array) {
                // Matching needs a non-null student name on every model in temp_array.
                if (model.getStudent_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(model);
                }
            }
        }
        if(items.size()==0)
        {
            ans=true;
        }

        notifyDataSetChanged();
        return ans;
    }

    /**
     * Only replaces the master copy. It neither changes the displayed items nor notifies the view,
     * so callers must still call filiter or refresh the view themselves.
     */
    public void set_items(List<CBSEModel> temp)
    {
        temp_array.clear();
        temp_array.addAll(temp);
    }

    /**
     * Looks up every view of one inflated cbsc_examscore_item row once, so binding a recycled row
     * does not search the layout again.
     */
    class viewholder extends RecyclerView.ViewHolder {
        TextView student_name,roll_no,remark,status;
        TextView total1,written_exam,periodic_test,note_book,subject_enrichment,total2,roll_no_label,remarks_label,
        status_label,total_label1,written_exam_label,periodic_test_label,note_book_label,subject_enrichment_label,total_label2;
        LinearLayout total1_layout,total2_layout,label_layout1,label_layout2,value_layout1,value_layout2,new_layout,split_layout1,split_layout2,full_layout;
        TextView grade_label1,grade_label2,grade1,grade2,split1_name,split2_name,split1_score,split2_score;
        CircularImageView pic;

        public viewholder(View itemView) {
            super(itemView);
            student_name=(TextView) itemView.findViewById(R.id.student_name);
            roll_no=(TextView) itemView.findViewById(R.id.roll_no);


            status=(TextView) itemView.findViewById(R.id.status);
            remark=(TextView) itemView.findViewById(R.id.remark);

            total1=(TextView) itemView.findViewById(R.id.total1);

            written_exam=(TextView) itemView.findViewById(R.id.written_exam);
            periodic_test=(TextView) itemView.findViewById(R.id.periodic_test);
            note_book=(TextView) itemView.findViewById(R.id.note_book);
            subject_enrichment=(TextView) itemView.findViewById(R.id.subject_enrichment);
            total2=(TextView) itemView.findViewById(R.id.total2);

            roll_no_label=(TextView) itemView.findViewById(R.id.roll_no_label);
            remarks_label=(TextView) itemView.findViewById(R.id.remarks_label);
            status_label=(TextView) itemView.findViewById(R.id.status_label);
            total_label1=(TextView) itemView.findViewById(R.id.total_label1);
            written_exam_label=(TextView) itemView.findViewById(R.id.written_exam_label);
            periodic_test_label=(TextView) itemView.findViewById(R.id.periodic_test_label);
            note_book_label=(TextView) itemView.findViewById(R.id.note_book_label);
            subject_enrichment_label=(TextView) itemView.findViewById(R.id.subject_enrichment_label);
            total_label2=(TextView) itemView.findViewById(R.id.total_label2);

            total1_layout=(LinearLayout) itemView.findViewById(R.id.total1_layout);
            total2_layout=(LinearLayout) itemView.findViewById(R.id.total2_layout);
            label_layout1=(LinearLayout) itemView.findViewById(R.id.label_layout1);
            label_layout2=(LinearLayout) itemView.findViewById(R.id.label_layout2);
            value_layout1=(LinearLayout) itemView.findViewById(R.id.value_layout1);
            value_layout2=(LinearLayout) itemView.findViewById(R.id.value_layout2);
            new_layout=(LinearLayout) itemView.findViewById(R.id.new_layout);
            split_layout1=(LinearLayout) itemView.findViewById(R.id.split_layout1);
            split_layout2=(LinearLayout) itemView.findViewById(R.id.split_layout2);
            full_layout=(LinearLayout) itemView.findViewById(R.id.full_layout);


            grade_label1=(TextView) itemView.findViewById(R.id.grade_label1);
            grade_label2=(TextView) itemView.findViewById(R.id.grade_label2);
            grade1=(TextView) itemView.findViewById(R.id.grade1);
            grade2=(TextView) itemView.findViewById(R.id.grade2);

            split1_name=(TextView) itemView.findViewById(R.id.split1_name);
            split2_name=(TextView) itemView.findViewById(R.id.split2_name);
            split1_score=(TextView) itemView.findViewById(R.id.split1_score);
            split2_score=(TextView) itemView.findViewById(R.id.split2_score);
            pic=(CircularImageView) itemView.findViewById(R.id.pic);
        }
    }
}
