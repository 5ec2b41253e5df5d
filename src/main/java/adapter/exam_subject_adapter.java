/*
 * Binds exam-subject records (title, mark limits and times) to cards in a RecyclerView and lets
 * the user open a score screen for one subject. The constructor reads the user type once from the
 * local SQLite user record. That value decides, for every bound row, whether the manage card stays
 * shown. Each row's subject id is kept as the tag of its name view, and the holder's click
 * listener reads that tag when the card is tapped.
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
import android.widget.TextView;

import com.jaltetor.iqss.R;

import exams.ExamScore;
import exams.exam_subject_model;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;

public class exam_subject_adapter extends RecyclerView.Adapter<exam_subject_adapter.viewholder> {
    ArrayList<exam_subject_model>items;
    String uid,batch_id,exam_id;
    Activity activity;
    String user_type;

    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;

    /**
     * batch_id and uid are only stored here, to be passed on to the score screen when a row is
     * tapped.
     */
    public exam_subject_adapter(ArrayList<exam_subject_model> items, String batch_id, String exam_id, String uid, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.batch_id = batch_id;
        this.exam_id = exam_id;
        this.uid = uid;

        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user = new HashMap<>();
        user = db.getUserDetails();
        // If the user record has no user_type entry, this field is null, and the equals call in
        // onBindViewHolder then throws a NullPointerException.
        user_type=user.get("user_type");
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_subject,parent,false);
        viewholder viewholder=new viewholder(v);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        holder.name.setText(items.get(position).getTitle());
        holder.max_mark.setText(items.get(position).getMax_mark());
        holder.min_mark.setText(items.get(position).getMin_mark());
        holder.start_time.setText(items.get(position).getStart_time());
        holder.end_time.setText(items.get(position).getEnd_time());
        // The tag hands this row's subject id to the manage listener. That listener is attached
        // once per holder, so it cannot capture a position and must read the id at tap time.
        holder.name.setTag(items.get(position).getId());

        // The card is hidden for types "1" and "2" and is never set visible again. Because
        // user_type stays fixed for the adapter's lifetime, every holder gets the same decision,
        // so a recycled row always shows the same state.
        if(user_type.equals("2")||user_type.equals("1"))
        {
            holder.manage_exam.setVisibility(View.GONE);
        }
        /**
         * Setting fonts
         * ***/
        holder.name.setTypeface(headerTypeface);
        holder.start_time.setTypeface(descriptionTypeface);
        holder.end_time.setTypeface(descriptionTypeface);
        holder.min_mark.setTypeface(descriptionTypeface);
        holder.max_mark.setTypeface(descriptionTypeface);

        holder.start_time_header.setTypeface(subheaderTypeface);
        holder.end_time_header.setTypeface(subheaderTypeface);
        holder.max_mark_header.setTypeface(subheaderTypeface);
        holder.min_mark_header.setTypeface(subheaderTypeface);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class viewholder extends RecyclerView.ViewHolder
    {
        TextView name,start_time,end_time,max_mark,min_mark,start_time_header,end_time_header,max_mark_header,min_mark_header;
        CardView manage_exam;
        public viewholder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.name);
            start_time=(TextView)itemView.findViewById(R.id.start_time);
            end_time=(TextView)itemView.findViewById(R.id.end_time);
            max_mark=(TextView)itemView.findViewById(R.id.max_mark);
            min_mark=(TextView)itemView.findViewById(R.id.min_mark);

            start_time_header=(TextView)itemView.findViewById(R.id.end_time_header);
            end_time_header=(TextView)itemView.findViewById(R.id.start_time_header);
            manage_exam=(CardView) itemView.findViewById(R.id.manage);

            min_mark_header=(TextView) itemView.findViewById(R.id.min_mark_header);
            max_mark_header=(TextView) itemView.findViewById(R.id.max_mark_header);
            // Sends the tapped row's subject id, read from the name tag at tap time, as the
            // exam_id extra. The adapter's own exam_id field is not sent.
            manage_exam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(activity,ExamScore.class);
                    intent.putExtra("uid",uid);
                    intent.putExtra("batch_id",batch_id);
                    intent.putExtra("exam_id",name.getTag()+"");
                    activity.startActivity(intent);
                }
            });
        }
    }
}
