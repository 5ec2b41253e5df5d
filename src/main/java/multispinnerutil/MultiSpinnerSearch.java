/*
 * A text field that shows the checked KeyPairBoolData names, comma-separated, or a select-students
 * hint when none are checked. A click builds a dialog with a search box above a multiple-choice
 * ListView. filter rebuilds the visible subset in shown, and each tap writes its checked state to
 * the item at that filtered row, so checks survive changes to the search text. Checks are stored
 * on the items as they are tapped; OK only refreshes the text and hands the full list to the
 * listener.
 */
package multispinnerutil;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A spinner-like field that opens a searchable list of check boxes and reports the checked items. */
public class MultiSpinnerSearch extends AppCompatTextView implements View.OnClickListener {
    /**
     * The caller's list object itself, so setSelected changes made here are seen by the caller.
     */
    private List<KeyPairBoolData> items = new ArrayList<>();
    /**
     * Items that match the current query, in items order; index i here is row i in listView.
     */
    private final List<KeyPairBoolData> shown = new ArrayList<>();
    private SpinnerListener listener;
    private ListView listView;

    public MultiSpinnerSearch(Context context) {
        this(context, null);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        showSelection();
    }

    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        // A position of -1 or out of range preselects nothing; otherwise that item is checked
        // before the text is drawn.
        this.items = items;
        this.listener = listener;
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(true);
        }
        showSelection();
    }

    @Override
    public void onClick(View view) {
        // No dialog opens for a disabled field or an empty list.
        if (!isEnabled() || items.isEmpty()) {
            return;
        }
        EditText search = new EditText(getContext());
        search.setHint(R.string.search);
        // A new ListView is made on each click and replaces the field, so filter always works on
        // the open dialog.
        listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Indexes shown, not items: with items A, B, C and query "c", row 0 is C.
                shown.get(position).setSelected(listView.isItemChecked(position));
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // Fills the list before the dialog shows, which also means filter never sees a null
        // listView.
        filter("");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(listView);
        new AlertDialog.Builder(getContext()).setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSelection();
                        if (listener != null) {
                            listener.onItemsSelected(items);
                        }
                    }
                }).show();
    }

    private void filter(String query) {
        shown.clear();
        List<String> names = new ArrayList<>();
        for (KeyPairBoolData item : items) {
            // Case-insensitive substring match in the default locale; an empty query matches every
            // item.
            if (item.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                shown.add(item);
                names.add(item.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // Restores the check marks from the items, because a new adapter starts with nothing
        // checked.
        for (int i = 0; i < shown.size(); i++) {
            listView.setItemChecked(i, shown.get(i).isSelected());
        }
    }

    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                text.append(text.length() == 0 ? "" : ", ").append(item.getName());
            }
        }
        // Example: A and C checked gives "A, C".
        setText(text.length() == 0 ? getContext().getString(R.string.select_students) : text);
    }
}
