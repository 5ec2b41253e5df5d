package multispinnerutil;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.List;

/** A spinner-like field that opens a list of check boxes and reports the checked items. */
public class MultiSpinnerSearch extends AppCompatTextView implements View.OnClickListener {
    private List<KeyPairBoolData> items = new ArrayList<>();
    private SpinnerListener listener;

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        showSelection();
    }

    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        showSelection();
    }

    @Override
    public void onClick(View view) {
        if (!isEnabled() || items.isEmpty()) {
            return;
        }
        final ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (KeyPairBoolData item : items) {
            names.add(item.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < items.size(); i++) {
            listView.setItemChecked(i, items.get(i).isSelected());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                items.get(position).setSelected(listView.isItemChecked(position));
            }
        });
        new AlertDialog.Builder(getContext()).setView(listView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSelection();
                        listener.onItemsSelected(items);
                    }
                }).show();
    }

    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                text.append(text.length() == 0 ? "" : ", ").append(item.getName());
            }
        }
        setText(text.length() == 0 ? getContext().getString(R.string.select_students) : text);
    }
}
