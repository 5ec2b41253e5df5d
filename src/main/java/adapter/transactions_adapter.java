/*
 * Fills a list of fee transaction rows from fee_model items for a BaseAdapter-backed view. getView
 * reuses the view it is given when there is one and inflates a new row otherwise. It then sets
 * each text field, falling back to empty text when a getter returns null, so a reused row does not
 * keep the previous row's values. Rows whose file path is set show a download button that hands
 * that path to an ACTION_VIEW intent started from the activity.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import menu_items.fee_model;

import java.util.List;

import support.FontTypeface;

public class transactions_adapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<fee_model> feedItems;
    private int[] colors = new int[]{Color.parseColor("#5491d0"), Color.parseColor("#ff6180"), Color.parseColor("#8d84ff"), Color.parseColor("#feaa50"), Color.parseColor("#11c350")};
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface,  tagTypeface;

    public transactions_adapter(Activity activity, List<fee_model> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily on the first call and then cached for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_transactions, null);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView amount = (TextView) convertView.findViewById(R.id.amount);
        TextView transaction_id = (TextView) convertView.findViewById(R.id.transaction_id);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        TextView type = (TextView) convertView.findViewById(R.id.type);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        TextView download_button = (TextView) convertView.findViewById(R.id.download_button);
        TextView url = (TextView) convertView.findViewById(R.id.txtUrl);

        final fee_model item = feedItems.get(location);

        if (item.getDate() != null) {
            date.setText(item.getDate());
        } else {
            date.setText("");
        }
        if (item.getAmount() != null) {
            // Amount reads as the currency, a space, then the amount; only the amount is
            // null-checked, so a null currency shows as the text "null".
            amount.setText(item.getCurrency()+" "+item.getAmount());
        } else {
            amount.setText("");
        }
        if (item.getTransaction_id() != null) {
            transaction_id.setText(item.getTransaction_id());
        } else {
            transaction_id.setText("");
        }
        if (item.getDescription() != null) {
            description.setText(item.getDescription());
        } else {
            description.setText("");
        }
        if (item.getType() != null) {
            type.setText(item.getType());
        } else {
            type.setText("");
        }
        if (item.getStatus() != null) {
            status.setText(item.getStatus());
        } else {
            status.setText("");
        }
        // Both the URL text and the download button depend on a non-null file path; otherwise both
        // are hidden.
        if (item.getFile_path() != null) {
            url.setText(item.getFile_path());
            download_button.setVisibility(View.VISIBLE);
        } else {
            url.setVisibility(View.GONE);
            download_button.setVisibility(View.GONE);
        }


        // The listener is attached on every bind and reads the item captured for this row, so a
        // reused view opens the current row's file.
        download_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(item.getFile_path()));
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
