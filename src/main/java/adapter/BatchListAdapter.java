/*
 * Feeds a ListView with one row per list_student_model, showing its name, its course name and a
 * class-teacher marker. The two typefaces are built once in the constructor and applied to every
 * row. Because getView reuses recycled rows, each call sets every field again.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;

import menu_items.list_student_model;

import support.FontTypeface;

/** Rows of a teacher's batches (batch, course, whether class teacher). */
public class BatchListAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    ArrayList<list_student_model> models;
    String auth_key;
    private final Typeface headerTypeface, subheaderTypeface;

    public BatchListAdapter(Activity activity, ArrayList<list_student_model> models, String auth_key) {
        this.activity = activity;
        this.models = models;
        this.auth_key = auth_key;
        // The fonts are loaded once here rather than on every bind.
        FontTypeface typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        return models.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the model, not from the list position.
        return models.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The inflater is looked up on the first bind and then cached.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = inflater.inflate(R.layout.batch_list_item, null);
        list_student_model m = models.get(i);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView course = (TextView) view.findViewById(R.id.course);
        TextView class_teacher = (TextView) view.findViewById(R.id.class_teacher);
        name.setTypeface(headerTypeface);
        course.setTypeface(subheaderTypeface);
        name.setText(m.getName());
        // A null course shows as empty text, so a recycled row does not keep the previous row's
        // course.
        course.setText(m.getCourse_name() != null ? m.getCourse_name() : "");
        // The marker shows only when the value is exactly "1"; any other value, null included,
        // hides it.
        class_teacher.setVisibility("1".equals(m.getIs_class_teacher()) ? View.VISIBLE : View.GONE);
        return view;
    }
}
