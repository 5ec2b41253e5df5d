/*
 * Supplies grid cells from two parallel lists, reusing recycled views and rebinding each cell's
 * title and icon resource on every call.
 */
package custom_user;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;

/**
 * The module cards of a custom role's home grid: a title and an icon each.
 */
public class adapter_grid extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> titles;
    /**
     * Holds drawable resource ids; position i must exist here for every title, since the count
     * comes from titles alone.
     */
    private ArrayList<Integer> images;

    public adapter_grid(Activity activity, ArrayList<String> titles, ArrayList<Integer> images) {
        this.activity = activity;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids stay stable only while the lists keep their
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is passed in; the lines below always
        // rebind text and image, so a reused view never keeps old content.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_item_module, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.grid_text)).setText(titles.get(position));
        ((ImageView) convertView.findViewById(R.id.grid_image)).setImageResource(images.get(position));
        return convertView;
    }
}
