/*
 * Turns a list of leave records into list rows, one freshly inflated leave_item view per position.
 * The constructor resolves three typefaces once from FontTypeface. getView applies them to the
 * row's labels, colours the status text by the record's status_id, and copies the record's strings
 * into the text views. The adapter reads the caller's list directly, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package menu_items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.List;

import support.FontTypeface;

public class leaves_adapter extends BaseAdapter {

    /**
     * Created lazily on the first getView call from the activity's layout inflater service, then
     * reused for every later row.
     */
    LayoutInflater inflater;
    Activity activity;
    /**
     * Held by reference, not copied; getCount and getView read whatever the list holds at call
     * time.
     */
    List<leaves_model> models;
    private final FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;

    public leaves_adapter(Activity activity, List<leaves_model> models){
        this.activity = activity;
        this.models = models;
        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; rows get their data from models inside getView instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        leaves_model leaves = models.get(i);
        // A new view is inflated on every call and the recycled view argument is ignored, so
        // hiding random_layout for one row never carries over to another row.
        view = inflater.inflate(R.layout.leave_item, null);

        TextView leave_tpye = (TextView) view.findViewById(R.id.leave_type);
        TextView reason = (TextView) view.findViewById(R.id.reason);
        TextView enddate = (TextView) view.findViewById(R.id.leave_enddate);
        TextView startdate = (TextView) view.findViewById(R.id.leave_startdate);
        TextView status = (TextView) view.findViewById(R.id.leave_status);
        TextView header_reason = (TextView) view.findViewById(R.id.header_reason);
        TextView header_from = (TextView) view.findViewById(R.id.header_from);
        TextView header_to = (TextView) view.findViewById(R.id.header_to);
        TextView remarks_label = (TextView) view.findViewById(R.id.remarks_label);
        TextView remarks = (TextView) view.findViewById(R.id.remarks);
        LinearLayout random_layout=(LinearLayout)view.findViewById(R.id.random_layout);

        leave_tpye.setTypeface(headerTypeface);
        enddate.setTypeface(descriptionTypeface);
        reason.setTypeface(descriptionTypeface);
        startdate.setTypeface(descriptionTypeface);
        status.setTypeface(subheaderTypeface);
        header_reason.setTypeface(subheaderTypeface);
        header_from.setTypeface(subheaderTypeface);
        header_to.setTypeface(subheaderTypeface);
        remarks_label.setTypeface(subheaderTypeface);
        remarks.setTypeface(descriptionTypeface);

        // status_id must be non-null, since equals is called on it. Codes "1", "2" and "3" set the
        // status text, its colour and the remarks. Code "0" sets the status and hides
        // random_layout instead of filling remarks. Any other code leaves status and remarks at
        // the layout's defaults.
        if (leaves.status_id.equals("1")){
            status.setText(leaves.status);
            status.setTextColor(activity.getResources().getColor(R.color.approved_color));
            remarks.setText(leaves.remarks);
        }else if (leaves.status_id.equals("0")){
            status.setText(leaves.status);
            status.setTextColor(activity.getResources().getColor(R.color.pending_color));
            random_layout.setVisibility(View.GONE);
        }else if (leaves.status_id.equals("2")){
            status.setText(leaves.status);
            status.setTextColor(activity.getResources().getColor(R.color.rejected_color));
            remarks.setText(leaves.remarks);
        }else if (leaves.status_id.equals("3")){
            status.setText(leaves.status);
            status.setTextColor(activity.getResources().getColor(R.color.cancel_color));
            remarks.setText(leaves.remarks);
        }

        // These four fields are filled for every record, whatever its status code.
        leave_tpye.setText(leaves.leave_type);
        enddate.setText(leaves.enddate);
        reason.setText(leaves.reason);
        startdate.setText(leaves.startdate);



        return view;
    }
}
