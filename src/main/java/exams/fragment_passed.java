/*
 * Shows a student's passed exam results from a JSON array stored in the "data" preferences under
 * "passed", without contacting the server. On each onCreateView the rows are cleared, the stored
 * text is parsed into labelled exam_items, and the list is bound to a RecyclerView through the
 * nested adapter. An empty array becomes one message row, and a JSON error leaves only the rows
 * parsed before it.
 */
package exams;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_passed extends Fragment {
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<exam_items> feedItems = new ArrayList<exam_items>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // feedItems lives as long as the fragment instance, not the view, so a rebuilt view would
        // otherwise show each result twice.
        feedItems.clear();
        RecyclerView view= (RecyclerView) inflater.inflate(R.layout.exam_recycler_student,container,false);
        setuprecycler(view);
        return view;

    }


    private void setuprecycler(RecyclerView recyclerView) {
        SharedPreferences preferences= getActivity().getSharedPreferences("data",0);
        // If "passed" was never stored, the default "null" is not an array. The parse throws, the
        // exception is caught, and the list stays empty without the placeholder row.
        String val=preferences.getString("passed","null");
        parsejson(val);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new Simplestringrecyclerviewadaper(getActivity(),feedItems));
    }

    void parsejson(String response){
        Log.d("news", response);
        try {
            // Every element needs subject_name, group_name, marks, remarks, date and averge. The
            // first missing key throws JSONException and ends parsing, and the rows already added
            // remain.
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = (JSONObject) jsonArray.get(i);
                exam_items feedItem = new exam_items();
                feedItem.setSubject(object.getString("subject_name"));
                feedItem.setExam_title(object.getString("group_name"));
                // The mark label and value are split by a newline, e.g. "78" shows under the label
                // on its own line. Remarks get a single space, averge two spaces, and the date is
                // appended directly.
                feedItem.setMark(getString(R.string.mark)+"\n" + object.getString("marks"));
                feedItem.setRemarks(getString(R.string.remark)+" " +object.getString("remarks"));
                feedItem.setDate(getString(R.string.result_published)+object.getString("date"));
                feedItem.setAverge(this.getString(R.string.averge)+"  "+object.getString("averge"));
                feedItems.add(feedItem);
            }
            // Checked after the loop, so the message row appears only when the array had no
            // elements.
            if (jsonArray.length()==0)
            {
                exam_items feedItem = new exam_items();
                feedItem.setSubject(getString(R.string.no_exam_passed));
                feedItem.setExam_title("");
                feedItem.setMark("");
                feedItem.setRemarks("");
                feedItem.setDate("");
                feedItem.setAverge("");
                feedItems.add(feedItem);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over exam_items using the feed_exam_student row layout. It keeps a reference to the
     * list passed in, so rows reflect that list's contents as they are when each row is bound.
     */
    public static class Simplestringrecyclerviewadaper extends RecyclerView.Adapter<Simplestringrecyclerviewadaper.ViewHolder> {
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<exam_items> items;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView subject_name;
            public final TextView exam_title;
            public final TextView avg_mark;
            public final TextView mark;
            public final TextView remark;
            public final TextView date_published;

            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                subject_name = (TextView) view.findViewById(R.id.subject_name);
                exam_title = (TextView) view.findViewById(R.id.exam_title);
                avg_mark = (TextView) view.findViewById(R.id.avg_mark);
                remark = (TextView) view.findViewById(R.id.exam_remark);
                date_published = (TextView) view.findViewById(R.id.date_published);
                mark = (TextView) view.findViewById(R.id.mark);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + subject_name.getText();
            }
        }

        public Simplestringrecyclerviewadaper(Context context, List<exam_items> item) {
            // Looks up the theme's selectable item background once, so every row uses the same
            // touch-feedback resource.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            items = item;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_exam_student, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // Reads the item at position for each field, and getItemCount bounds position by the
            // list size.
            holder.subject_name.setText(items.get(position).getSubject());
            holder.exam_title.setText(items.get(position).getExam_title());
            holder.mark.setText(items.get(position).getMark());
            holder.remark.setText(items.get(position).getRemarks());
            holder.date_published.setText(items.get(position).getDate());
            holder.avg_mark.setText(items.get(position).getAverge());
            // Setting a listener, even one with an empty body, marks the row clickable, so the
            // selectable background shows its pressed state when the row is touched.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

}
