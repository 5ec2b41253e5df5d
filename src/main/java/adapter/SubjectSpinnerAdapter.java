/*
 * Draws each CustomSpinnerModel as a name with an optional course/batch line. The closed spinner
 * and its dropdown share the same row builder.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import data.CustomSpinnerModel;

import java.util.List;

public class SubjectSpinnerAdapter extends ArrayAdapter<CustomSpinnerModel> {

    LayoutInflater flater;
    List<CustomSpinnerModel> list;


    /**
     * resouceId and textviewId are passed only to ArrayAdapter. rowview always inflates
     * spinner_item_layout itself.
     */
    public SubjectSpinnerAdapter(Activity context, int resouceId, int textviewId, List<CustomSpinnerModel> listsubject) {

        super(context, resouceId, textviewId, listsubject);
        list = listsubject;
    }

    private class viewHolder {

        TextView course_batch, name;

    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return rowview(convertView, position);


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return rowview(convertView, position);

    }

    /**
     * Reuses convertView when one is given and reads its holder from the tag. Otherwise it
     * inflates a new row and tags it, so later calls skip the findViewById lookups.
     */
    private View rowview(View convertView, int position) {

        CustomSpinnerModel rowItem = getItem(position);

        viewHolder holder;
        View rowview = convertView;
        if (rowview == null) {

            holder = new viewHolder();
            flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.spinner_item_layout, null, false);

            holder.name = (TextView) rowview.findViewById(R.id.name);
            holder.course_batch = (TextView) rowview.findViewById(R.id.course_batch);

            rowview.setTag(holder);
        } else {
            holder = (viewHolder) rowview.getTag();

        }
        holder.name.setText(rowItem.getName());
        // course_batch is hidden when it is null or empty; for example, a model with course_batch
        // "" shows only its name. Visibility is set on every call because a reused row may still
        // hold the previous item's state.
        if (rowItem.getCourse_batch() != null) {
            if (!rowItem.getCourse_batch().equals("")) {
                holder.course_batch.setVisibility(View.VISIBLE);
                holder.course_batch.setText(rowItem.getCourse_batch());
            } else {
                holder.course_batch.setVisibility(View.GONE);
            }
        } else {

            holder.course_batch.setVisibility(View.GONE);
        }
        return rowview;

    }
}
