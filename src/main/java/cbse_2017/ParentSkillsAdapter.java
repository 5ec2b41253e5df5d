/*
 * Binds each CBSEModel in the list it is given to a row of two text views, name and score. It
 * reads the list only by position, so rows added by the owner appear once the owner calls
 * notifyDataSetChanged. The constructor also keeps the ids it is passed, loads the app typefaces
 * and reads the local user type into type_id.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;

public class ParentSkillsAdapter extends RecyclerView.Adapter<ParentSkillsAdapter.viewholder> {

    /**
     * This is the same list instance the creating activity fills from the network response.
     */
    ArrayList<CBSEModel> items;
    String batch_id, uid, id, student_id = "";
    Activity activity;

    String type_id;

    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface,
            tagTypeface;

    public ParentSkillsAdapter(ArrayList<CBSEModel> items, String batch_id, String uid, Activity activity, String student_id) {
        this.items = items;
        this.activity = activity;
        this.batch_id = batch_id;
        this.uid = uid;
        this.student_id = student_id;
        //***************FONT CUSTOMIZATION **********************
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user_type_map = new HashMap<String, String>();
        user_type_map = db.getUserDetails();

        // type_id is the "user_type" entry of SQLiteHandler.getUserDetails, converted to a string.
        type_id = user_type_map.get("user_type").toString();

    }

    @Override
    public ParentSkillsAdapter.viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with attachToRoot false because RecyclerView attaches the returned
        // view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cbse_parent_skill_item, parent, false);

        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(final ParentSkillsAdapter.viewholder holder, final int position) {

        // position indexes items directly, so getItemCount must always match the list's current
        // size.
        holder.name.setText(items.get(position).getName());
        holder.score.setText(items.get(position).getScore());

    }

    @Override
    public int getItemCount() {
        // getItemCount returns the live size of the shared list, which is zero until the response
        // has been parsed.
        return items.size();
    }

    /**
     * viewholder looks up the two text views once per inflated row, so rebinding does not call
     * findViewById again.
     */
    class viewholder extends RecyclerView.ViewHolder {

        TextView name, score;

        public viewholder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            score = (TextView) itemView.findViewById(R.id.score);
        }

    }

}
