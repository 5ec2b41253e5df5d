package fee;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;

import support.FontTypeface;

/**
 * Lists fee particulars, one fee_particulars row per element of items.
 */
public class particulars_adapter extends RecyclerView.Adapter<particulars_adapter.viewholder> {

    ArrayList<fee_particulars_model> items;
    Activity activity;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;

    /**
     * items is stored, not copied, and must be non-null. Changes to it need a notify call before
     * the RecyclerView shows them.
     */
    public particulars_adapter(ArrayList<fee_particulars_model> items, Activity activity) {

        this.items = items;
        this.activity = activity;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        Log.e("Called", "adapter" + items.size());


    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // gives the row its layout params.
        View v = LayoutInflater.from(activity).inflate(R.layout.fee_particulars, parent, false);
        viewholder holder = new viewholder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {

        // Every text field is overwritten on each bind, so a recycled holder keeps no text from
        // its earlier row.
        holder.title.setText(items.get(position).getName());
        holder.description.setText(items.get(position).getdiscription());
        holder.unit_price.setText(items.get(position).getUnit_price());
        holder.discount.setText(items.get(position).getDiscount());
        holder.tax.setText(items.get(position).getTax());
        holder.amount.setText(items.get(position).getAmount());

        Log.e("Called", "adapter");


    }

    /**
     * The holder is non-static so its constructor can read the adapter's descriptionTypeface.
     * Fonts are set once per holder here, not on every bind, and all twelve fields use the same
     * one.
     */
    class viewholder extends RecyclerView.ViewHolder {

        TextView title, description, unit_price, discount, tax, amount, label1, label2, label3, label4, label5, label6;

        public viewholder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.name);
            description = (TextView) itemView.findViewById(R.id.discription);
            unit_price = (TextView) itemView.findViewById(R.id.unit_price);
            discount = (TextView) itemView.findViewById(R.id.discount);
            tax = (TextView) itemView.findViewById(R.id.tax);
            amount = (TextView) itemView.findViewById(R.id.amount);
            label1 = (TextView) itemView.findViewById(R.id.label1);
            label2 = (TextView) itemView.findViewById(R.id.label2);
            label3 = (TextView) itemView.findViewById(R.id.label3);
            label4 = (TextView) itemView.findViewById(R.id.label4);
            label5 = (TextView) itemView.findViewById(R.id.label5);
            label6 = (TextView) itemView.findViewById(R.id.label6);

            title.setTypeface(descriptionTypeface);
            description.setTypeface(descriptionTypeface);
            unit_price.setTypeface(descriptionTypeface);
            discount.setTypeface(descriptionTypeface);
            tax.setTypeface(descriptionTypeface);
            amount.setTypeface(descriptionTypeface);
            label1.setTypeface(descriptionTypeface);
            label2.setTypeface(descriptionTypeface);
            label3.setTypeface(descriptionTypeface);
            label4.setTypeface(descriptionTypeface);
            label5.setTypeface(descriptionTypeface);
            label6.setTypeface(descriptionTypeface);
        }
    }
}
