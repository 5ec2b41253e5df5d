/*
 * Turns each CBSEModel in the shared items list into a row showing the name, score, admission
 * number and a profile picture. The list is the one SkillsActivity fills, so rows reflect appended
 * entries once the activity calls notifyDataSetChanged.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;

public class SkillsAdapter extends RecyclerView.Adapter<SkillsAdapter.viewholder> {
    ArrayList<CBSEModel> items;
    Activity activity;
    String batch_id, uid, student_id = "";
    String id;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    private FontTypeface typefaces;

    /**
     * Stores references to the caller's list and ids, then loads the typefaces and reads the user
     * type from the local database into type_id.
     */
    public SkillsAdapter(ArrayList<CBSEModel> items, String batch_id, String uid, Activity activity, String student_id) {
        this.items = items;
        this.activity = activity;
        this.batch_id = batch_id;
        this.uid = uid;
        this.student_id = student_id;
        typefaces               = new FontTypeface(activity);
        headerTypeface          = typefaces.getHeaderTypeface();
        subheaderTypeface       = typefaces.getSubheaderTypeface();
        descriptionTypeface     = typefaces.getDescriptionTypeface();
        tagTypeface             = typefaces.getTagTypeface();
        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user = new HashMap<String, String>();
        user = db.getUserDetails();
        // Calling toString requires the local user record to contain user_type; a missing value
        // throws here.
        type_id = user.get("user_type").toString();
    }

    String type_id;

    public SkillsAdapter.viewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cbse_skill_score_item, viewGroup, false);
        viewholder viewHolder = new viewholder(view);
        return viewHolder;
    }


    public void onBindViewHolder(viewholder viewHolder, int position) {
        viewHolder.name.setText(items.get(position).getName());
        // Score and admission number may be null when the server omitted them. TextView shows an
        // empty string for null.
        viewHolder.score.setText(items.get(position).getScore());
        viewHolder.admission_no.setText(items.get(position).getAdmission_no());
        // Glide shows the profile_head drawable until the image at the path loads. dontAnimate
        // turns off its transition.
        Glide.with(activity).load(items.get(position).getImage_path()).placeholder(R.drawable.profile_head).dontAnimate().into(viewHolder.pic);
    }

    public int getItemCount() {
        return items.size();
    }

    class viewholder extends RecyclerView.ViewHolder  {
        ImageView pic;
        TextView name, score, admission_no_label, admission_no;

        public viewholder(View v) {
            super(v);
            // Views are looked up once per inflated row and reused each time the holder is
            // rebound.
            pic = (ImageView) v.findViewById(R.id.pic);
            name = (TextView) v.findViewById(R.id.name);
            score = (TextView) v.findViewById(R.id.score);
            admission_no_label= (TextView) v.findViewById(R.id.admission_no_label);
            admission_no = (TextView) v.findViewById(R.id.admission_no);

        }
    }
}
