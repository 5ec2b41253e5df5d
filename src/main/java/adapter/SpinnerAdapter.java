package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import data.ComplaintSpinnerModel;

import java.util.ArrayList;

/**
 * Feeds ComplaintSpinnerModel entries to a Spinner, showing each entry's complaint name both in
 * the closed spinner and in its drop-down list.
 */
public class SpinnerAdapter extends ArrayAdapter<ComplaintSpinnerModel> {

    private Context context;
    private ArrayList<ComplaintSpinnerModel> list;

    public SpinnerAdapter(Context ctx, int txtViewResourceId,
                          ArrayList<ComplaintSpinnerModel> objects) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        list = objects;
    }

    @Override
    public int getCount() {
        return list.size();
    }
    /**
     * Builds a new TextView on each call and does not reuse cnvtView. The text is black at 18sp,
     * with 22 pixels of left padding and 5 on the other sides, aligned left and bottom.
     */
    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {
        TextView tv=new TextView(context);
        tv.setPadding(22, 5, 5, 5);
        tv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        tv.setTextSize(18);

        tv.setTextColor(Color.BLACK);
        tv.setText(list.get(position).getComplaintName());

        return tv;
    }

    /**
     * Drop-down rows use the same styling as getView, so the open list matches the closed spinner.
     */
    @Override
    public View getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
        TextView tv=new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(18);
        tv.setPadding(22, 5, 5, 5);
        tv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        tv.setText(list.get(pos).getComplaintName());

        return tv;
    }

    /**
     * The id is simply the position, so item 3 has id 3.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }
}
