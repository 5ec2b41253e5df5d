/*
 * Shows student rows (photo, name and admission number) from a list shared with the caller, and
 * filters that list by name. set_items stores a master copy in temp_array, and filiter rebuilds
 * the shared list from that copy. set_items must therefore run with the full data before any
 * filtering, or filtering empties the list.
 */
package menu_items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import support.FontTypeface;

public class list_student_adapter extends BaseAdapter {

    LayoutInflater inflater;
    Activity activity;
    List<list_student_model> models;
    /**
     * The master copy that filiter searches; only set_items changes it.
     */
    private final ArrayList<list_student_model> temp_array;
    String auth_key;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;


    public list_student_adapter(Activity activity, List<list_student_model> models, String auth_key) {
        this.activity = activity;
        this.models = models;
        temp_array = new ArrayList<>();
        this.auth_key=auth_key;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();

    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses a recycled row when one is given and inflates cbse_students_listitem_new only
        // otherwise. Every call resets the image, name and number, so a reused row shows the new
        // student.
        if (view == null) {
            view = inflater.inflate(R.layout.cbse_students_listitem_new, null);
        }

        list_student_model model = models.get(position);
        ImageView pic = (ImageView) view.findViewById(R.id.pic);
        TextView name = (TextView) view.findViewById(R.id.name);
        View color_view = view.findViewById(R.id.color_view);
        ImageView arrow = (ImageView) view.findViewById(R.id.imageView3);

        TextView no_label = (TextView) view.findViewById(R.id.admission_no_label);
        TextView no = (TextView) view.findViewById(R.id.admission_no);

        LinearLayout studentlayout = (LinearLayout)view.findViewById(R.id.student_Layout);


        // Glide loads the path into pic, shows profile_head there until the load completes, and
        // skips the fade-in.
        Glide.with(activity).load(model.getImagePath())
                .placeholder(R.drawable.profile_head)
                .dontAnimate()
                .into(pic);

        name.setText(model.getName());
        no.setText(model.getAdmission_no());

        return view;
    }

    /**
     * Clears the shared models list, then refills it from temp_array: every entry for empty text,
     * otherwise each entry whose lowercased name contains the lowercased text. Example: "AB"
     * becomes "ab" and keeps a name "Abc". Returns true when nothing matched, so the caller can
     * show an empty state. Names must be non-null.
     */
    public boolean filiter(String s) {

        String charText = s.toString().toLowerCase(Locale.getDefault());
        Log.e("list", charText);

        models.clear();

        if (charText.length() == 0) {

            models.addAll(temp_array);

        } else {

            for (list_student_model student_model : temp_array) {

                if(student_model.getName().toLowerCase(Locale.getDefault()).contains(charText)){

                    models.add(student_model);
                }

            }

        }

        boolean empty = (models.size() == 0);

        notifyDataSetChanged();

        return empty;

    }

    /**
     * Replaces the earlier contents of temp_array with the given entries. models is not touched,
     * so the visible list changes only on the next filiter call.
     */
    public void set_items(List<list_student_model> user) {
        temp_array.clear();
        temp_array.addAll(user);
    }

}
