/*
 * Binds a list of achievements to rows that show a title, description, date and a document link,
 * which opens the item's file path in whatever app handles it. The inflater is created on first
 * use, and row views are reused when the ListView hands one back.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.List;

import menu_items.achievements_model;

import support.FontTypeface;

public class achievements_adapter extends BaseAdapter{
    Activity activity;
    LayoutInflater inflater;
    List<achievements_model> model;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;

    public achievements_adapter(Activity activity, List<achievements_model> model1) {
        this.activity = activity;
        model = model1;
        this.typefaces = new FontTypeface(this.activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    @Override
    public int getCount() {
        return model.size();
    }

    /**
     * Every row returns null here and 0 from getItemId, so nothing can be looked up through the
     * adapter; getView reads model directly.
     */
    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int location, View view, ViewGroup viewGroup) {
        // Created on the first getView and kept for all later rows.
        if (inflater == null) {
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        // A recycled view is rebound in full, so every text and the click listener below are
        // rewritten for the current row.
        if (view == null)
            view = inflater.inflate(R.layout.achievements_item, null);
        TextView title=(TextView) view.findViewById(R.id.title);
        TextView description=(TextView) view.findViewById(R.id.description);
        TextView date=(TextView) view.findViewById(R.id.date);
        final TextView download=(TextView) view.findViewById(R.id.download);
        new achievements_model();
        final achievements_model finalItem = model.get(location);
        title.setText(finalItem.title);
       description.setText(finalItem.description);
       date.setText(finalItem.date);
       download.setText(finalItem.doc_title);
       // ACTION_VIEW on the parsed file_path leaves the choice of viewer to the system;
       // startActivity throws if no installed app can handle that URI.
       download.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(Intent.ACTION_VIEW);
               intent.setData(Uri.parse(finalItem.file_path));
               activity.startActivity(intent);
           }
       });
        // The title uses the header face, the description and date the description face, and the
        // link the tag face.
        title.setTypeface(headerTypeface);
        description.setTypeface(descriptionTypeface);
        date.setTypeface(descriptionTypeface);
        download.setTypeface(tagTypeface);

        return view;

    }
}
