/*
 * Shows one row per exam group from a JSON array. Each row holds the group name, an optional link
 * that opens in an outside viewer, and a nested list of subject results. A row's "score" value is
 * parsed as a JSON array, and one subject_raw_item view per entry is built into the row's
 * parent_layout. An empty array gives a single subject_empty_item view instead. JSON errors are
 * caught and logged, which can leave a row partly filled.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultsAdapter extends RecyclerView.Adapter<ExamResultsAdapter.viewholder> {
    /**
     * Each element is expected to be a JSONObject; the cast in onBindViewHolder fails on anything
     * else.
     */
    JSONArray feedItems;
    Activity activity;
    String uid,student_id, batch_id,type_id,id;

    public ExamResultsAdapter(JSONArray feedItems,String batch_id,String uid,Activity activity,String student_id) {
        this.feedItems = feedItems;
        this.activity = activity;
         this.batch_id = batch_id;
        this.student_id=student_id;
        this.uid=uid;

        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user = new HashMap<>();
        user = db.getUserDetails();
       type_id = user.get("user_type").toString();
        db.close();

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_item, parent, false);
        return new viewholder(itemView);
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        Log.e("onBindViewHolder","called");

             try {

                 // Recycled holders still hold the subject views of their previous row, so they
                 // are removed before new ones are added. Without this, subject lines would pile
                 // up while scrolling.
                 holder.parent_layout.removeAllViews();

                final JSONObject item = (JSONObject) feedItems.get(position);

                 if(item.has("exam_group_name") ){

                     holder.exam_name.setText(item.getString("exam_group_name"));

                     // Reset so a recycled row without a "url" key does not open the previous
                     // row's link.
                     holder.generate_pdf.setOnClickListener(null);
                     if (item.has("url")) {
                         holder.generate_pdf.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {


                                 try {

                                     // The URL is read when the user taps, from the item captured
                                     // for this row, and handed to any app that handles
                                     // ACTION_VIEW.
                                     String url = item.getString("url");
                                     Intent i = new Intent(Intent.ACTION_VIEW);
                                     i.setData(Uri.parse(url));
                                     activity.startActivity(i);


                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }

                             }
                         });
                     }


                     if (item.has("score")) {

                         // The score list is read as text and parsed again into a JSONArray. A
                         // value that is not valid array text throws JSONException, which stops
                         // binding this row.
                         String array = item.getString("score");
                          jsonArray = new JSONArray(array);

                         LayoutInflater m = activity.getLayoutInflater();

                         // The PDF button is shown only when at least one subject entry exists,
                         // and hidden for an empty array.
                         if (jsonArray.length() > 0) {
                             holder.generate_pdf.setVisibility(View.VISIBLE);
                             for (int j = 0; j < jsonArray.length(); j++) {

                                 JSONObject obj = (JSONObject) jsonArray.get(j);

                                 View view_regarding = m.inflate(R.layout.subject_raw_item, holder.parent_layout, false);

                                 final TextView remarks, score, subject;
                                 remarks = (TextView) view_regarding.findViewById(R.id.remarks);
                                 score = (TextView) view_regarding.findViewById(R.id.score);
                                 subject = (TextView) view_regarding.findViewById(R.id.subject);

                                 // Each of subject, score and remark is optional, and a missing
                                 // key leaves that view's text as the layout defines it.
                                 if (obj.has("subject")) {
                                     subject.setText(obj.getString("subject"));
                                 }

                                 if (obj.has("score")) {
                                     score.setText(obj.getString("score"));
                                 }

                                 if (obj.has("remark")) {
                                     remarks.setText(obj.getString("remark"));
                                 }

                                 holder.parent_layout.addView(view_regarding);
                             }
                             }

                             // An empty score array shows a single placeholder view in place of
                             // subject lines.
                             if (jsonArray.length() == 0) {
                                 holder.generate_pdf.setVisibility(View.GONE);
                                 View view_regarding = m.inflate(R.layout.subject_empty_item, holder.parent_layout, false);
                                 holder.parent_layout.addView(view_regarding);
                             }
                         }
                     }

             } catch (JSONException e) {
                 e.printStackTrace();
                 Log.e("json","exception");
             }


    }
    /**
     * Holds the most recently parsed score array; it is overwritten on each bind that has a
     * "score" key.
     */
    private JSONArray jsonArray;
    @Override
    public int getItemCount() {
        // One row per exam group in the JSON array.
        return feedItems.length();
    }



    class viewholder extends RecyclerView.ViewHolder {
        /**
         * The holder keeps only the group name, the PDF link view and the container that receives
         * the subject views.
         */
        TextView exam_name,generate_pdf;
        LinearLayout parent_layout;

        public viewholder(View itemView) {
            super(itemView);

            exam_name = (TextView) itemView.findViewById(R.id.exam_name);
            generate_pdf = (TextView) itemView.findViewById(R.id.generate_pdf);
            parent_layout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
        }
    }
}
