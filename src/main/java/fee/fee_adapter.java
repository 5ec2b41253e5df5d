/*
 * Renders each fee invoice in a list as a card. A status of exactly "Paid" gets the paid layout,
 * and every other status gets the unpaid layout, which adds pay and transactions links. The
 * constructor reads the user type once from the local SQLite store, and that value later decides
 * whether the pay link is shown on unpaid cards. Each click handler starts a screen with the whole
 * fee_models list and the row's invoice_id, so the next screen can find the invoice itself. Every
 * call to getView inflates a new view rather than reusing convertView.
 */
package fee;

import Database.SQLiteHandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.FeeDetails;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;

import menu_items.fee_model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentActivity;
import payment.Transactions;

import support.FontTypeface;

public class fee_adapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    ArrayList<fee_model> fee_models;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;
    /**
     * Read once in the constructor. Unpaid rows call equals on it, so it must be non-null whenever
     * any row is not "Paid". Only the value "1" can make the pay link visible.
     */
    private final String user_type;

    /**
     * Fonts and user details are fetched once here, so getView does no database work while the
     * list scrolls.
     */
    public fee_adapter(Activity activity, ArrayList<fee_model> fee_models) {
        this.activity = activity;
        this.fee_models = fee_models;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        // The handler is closed straight after the single read, because the adapter keeps only the
        // extracted user_type string.
        db.close();

    }

    @Override
    public int getCount() {
        // Returns the size of the list held by reference, so the count reflects the list's
        // contents at the time of the call.
        return fee_models.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns null for every position, so code needing a row's data must read fee_models
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the click listeners below capture this row's invoice rather than whatever
        // row is drawn later.
        final fee_model item = fee_models.get(position);
        String status = item.status;
        // The inflater is looked up on the first getView call and then cached in the field for
        // later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        View root = null;
        Log.e("status", status);
        // The comparison is exact and case-sensitive. "Unpaid", "Cancelled" and any unknown value
        // all take the else branch, and a null status would throw here and in the log call above.
        if (status.equals("Paid")) {
            root = inflater.inflate(R.layout.paid, parent, false);
            TextView invoice_id = (TextView) root.findViewById(R.id.invoice_id);
            TextView recipient = (TextView) root.findViewById(R.id.recipient);
            TextView category = (TextView) root.findViewById(R.id.category);
            TextView amount = (TextView) root.findViewById(R.id.amount);
            TextView total_amount = (TextView) root.findViewById(R.id.total_amount);
            TextView status_text = (TextView) root.findViewById(R.id.header_unpaid);
            TextView invoice_label = (TextView) root.findViewById(R.id.header_invoice);
            TextView recipient_label = (TextView) root.findViewById(R.id.header_recipient);
            TextView category_label = (TextView) root.findViewById(R.id.header_category);
            TextView amounts = (TextView) root.findViewById(R.id.header_amounts);
            TextView details = (TextView) root.findViewById(R.id.details);
            TextView invoice_date = (TextView) root.findViewById(R.id.invoice_date);
            invoice_date.setText(item.start_date);
            invoice_id.setText(item.invoice_id);
            recipient.setText(item.receipt);
            category.setText(item.fee_category);
            // The amount gets the currency prefix and the total does not. For example, currency
            // "X" and amount "500" show as "X 500" and "500".
            amount.setText(item.currency + " " + item.amount);
            total_amount.setText(item.amount);

            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, FeeDetails.class);
                    // Passing the full list plus invoice_id lets FeeDetails pick out this invoice
                    // itself.
                    intent.putExtra("array", fee_models);
                    intent.putExtra("invoice_id", item.invoice_id);
                    activity.startActivity(intent);

                }
            });

            // The date and details views are not given a typeface, so they keep whatever the
            // layout sets.
            status_text.setTypeface(headerTypeface);
            invoice_label.setTypeface(subheaderTypeface);
            recipient_label.setTypeface(subheaderTypeface);
            category_label.setTypeface(subheaderTypeface);
            amounts.setTypeface(subheaderTypeface);
            invoice_id.setTypeface(descriptionTypeface);
            recipient.setTypeface(descriptionTypeface);
            category.setTypeface(descriptionTypeface);
            amount.setTypeface(descriptionTypeface);
            total_amount.setTypeface(descriptionTypeface);


        } else {

            root = inflater.inflate(R.layout.unpaid, parent, false);
            TextView invoice_id = (TextView) root.findViewById(R.id.invoice_id);
            TextView recipient = (TextView) root.findViewById(R.id.recipient);
            TextView category = (TextView) root.findViewById(R.id.category);
            TextView amount = (TextView) root.findViewById(R.id.amount);
            TextView balance = (TextView) root.findViewById(R.id.balance);
            TextView amount_paid = (TextView) root.findViewById(R.id.amount_paid);
            TextView status_text = (TextView) root.findViewById(R.id.header_unpaid);
            TextView balance_label = (TextView) root.findViewById(R.id.header_balance);
            TextView invoice_label = (TextView) root.findViewById(R.id.header_invoice);
            TextView recipient_label = (TextView) root.findViewById(R.id.header_recipient);
            TextView category_label = (TextView) root.findViewById(R.id.header_category);
            TextView amount_label = (TextView) root.findViewById(R.id.header_amount);
            TextView amounts = (TextView) root.findViewById(R.id.header_amounts);
            TextView details = (TextView) root.findViewById(R.id.details);
            TextView invoice_date = (TextView) root.findViewById(R.id.invoice_date);
            TextView pay_button = (TextView) root.findViewById(R.id.pay);
            TextView transactions = (TextView) root.findViewById(R.id.transactions);
            LinearLayout background = (LinearLayout) root.findViewById(R.id.background_layout);
            // Only user type "1" can pay, and only when payment settings are present
            if (user_type.equals("1")) {

                // An empty paystack string hides the link. A non-empty string shows it even if it
                // later fails to parse as JSON.
                if (!fee_models.get(position).paystack.equals("")) {

                    pay_button.setVisibility(View.VISIBLE);

                } else {

                    pay_button.setVisibility(View.GONE);

                }
            } else {
                pay_button.setVisibility(View.GONE);
            }
            try {

                // The transactions string must be a JSON array. An empty array hides the link. A
                // parse failure skips both branches and leaves the link's visibility as the layout
                // inflated it.
                JSONArray jsonArray = new JSONArray(fee_models.get(position).transactions);
                if (jsonArray.length() == 0) {

                    transactions.setVisibility(View.GONE);

                } else {

                    transactions.setVisibility(View.VISIBLE);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only these two statuses set header text and background. Any other non-"Paid" status
            // keeps the unpaid layout's defaults.
            if (status.equals("Unpaid")) {

                status_text.setText(activity.getResources().getString(R.string.unpaid));
                background.setBackgroundResource(R.drawable.unpaid_header);

            } else if (status.equals("Cancelled")) {

                status_text.setText(activity.getResources().getString(R.string.cancelled));
                background.setBackgroundResource(R.drawable.cancelled_header);

            }

            invoice_date.setText(item.start_date);
            invoice_id.setText(item.invoice_id);
            recipient.setText(item.receipt);
            category.setText(item.fee_category);
            // This is the reverse of the paid card: the amount is shown bare and the balance
            // carries the currency, e.g. "X 200".
            amount.setText(item.amount);
            balance.setText(item.currency + " " + item.balance);
            // payments_details is shown exactly as stored, with no formatting.
            amount_paid.setText(item.payments_details);
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The intent is built with the application context but started through the
                    // activity, so the new screen joins the activity's task.
                    Intent intent = new Intent(activity.getApplicationContext(), FeeDetails.class);
                    intent.putExtra("array", fee_models);
                    intent.putExtra("invoice_id", item.invoice_id);
                    activity.startActivity(intent);

                }
            });

            pay_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity.getApplicationContext(), PaymentActivity.class);
                    // TOTAL_AMOUNT is added only when a balance exists. Otherwise PaymentActivity
                    // receives no amount extra.
                    if (item.balance != null) {

                        intent.putExtra("TOTAL_AMOUNT", item.balance);
                    }


                    try {


                        // The paystack JSON is parsed again on every click. If it is malformed or
                        // has no public_key, PUBLIC_KEY is simply left out and the payment screen
                        // still opens.
                        JSONObject jsonObject = new JSONObject(fee_models.get(position).paystack);
                        if (jsonObject.has("public_key")) {

                            Log.e("public_key", jsonObject.getString("public_key"));
                            intent.putExtra("PUBLIC_KEY", jsonObject.getString("public_key"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // invoice_id is always attached, whatever happened with the key and the
                    // balance.
                    intent.putExtra("invoice_id", item.invoice_id);
                    activity.startActivity(intent);

                }
            });

            transactions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the details screen, Transactions gets the whole list and finds this
                    // invoice by its id.
                    Intent intent = new Intent(activity.getApplicationContext(), Transactions.class);
                    intent.putExtra("array", fee_models);
                    intent.putExtra("invoice_id", item.invoice_id);
                    activity.startActivity(intent);

                }
            });
            // Headers, labels and values each get their own font from the constructor. The date,
            // details, pay and transactions views keep the layout's fonts.
            status_text.setTypeface(headerTypeface);
            invoice_id.setTypeface(descriptionTypeface);
            recipient.setTypeface(descriptionTypeface);
            category.setTypeface(descriptionTypeface);
            amount.setTypeface(descriptionTypeface);
            balance.setTypeface(descriptionTypeface);
            amount_paid.setTypeface(descriptionTypeface);
            balance_label.setTypeface(subheaderTypeface);
            invoice_label.setTypeface(subheaderTypeface);
            recipient_label.setTypeface(subheaderTypeface);
            category_label.setTypeface(subheaderTypeface);
            amount_label.setTypeface(subheaderTypeface);
            amounts.setTypeface(subheaderTypeface);

        }
        // A newly inflated view is returned on every call, so each row's state and listeners are
        // set fresh.
        return root;

    }
}
