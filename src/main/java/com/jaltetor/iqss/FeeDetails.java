/*
 * Shows the details of one fee invoice. The activity's locale is set from the session language
 * before any resources load. onCreate takes a fee list and an invoice id from the launching intent
 * and picks the matching fee. It parses that fee's particulars text into particulars_array, then
 * calls initialise, which fills the text views and calls get_particulars to bind the line items to
 * the RecyclerView. particulars_array is state shared across these steps, so it must be assigned
 * before initialise runs.
 */
package com.jaltetor.iqss;

import Database.SessionManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import menu_items.fee_model;
import fee.fee_particulars_model;
import fee.particulars_adapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

import mailbox.customLinear_layout;

public class FeeDetails extends AppCompatActivity {
    
    /**
     * Invoice id from the "invoice_id" extra, compared with each fee's invoice_id in onCreate.
     */
    private String _id;
    private String array;
    /**
     * Set in onCreate to the first fee whose invoice_id equals _id, and passed to initialise.
     */
    private fee_model item_;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
	private FontTypeface typefaces;
    ArrayList<fee_model> fees;
    RecyclerView particulars;
    ArrayList<fee_particulars_model> fee_particulars;
    particulars_adapter adapter;
    /**
     * Parsed in onCreate from the matched fee's particulars string; initialise logs its length and
     * get_particulars reads every element of it.
     */
    JSONArray particulars_array;
    
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any resource lookups, means getString calls in
        // onCreate return text in the language stored in the session.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * Reads the language code from SessionManager, builds a Locale from it and sets it as the JVM
     * default. It then chooses the update path by API level: on N and above a new configured
     * Context is returned, and below N the shared Resources are changed in place.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager session = new SessionManager(context);
        String language = session.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // The copied configuration gets the locale and is handed to createConfigurationContext,
        // which returns a separate Context; only that returned context carries the new locale.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // updateConfiguration rewrites this Resources object's configuration in place, so the same
        // context is returned unchanged.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.fee_details);
		 Toolbar myToolbar=(Toolbar)findViewById(R.id.toolbar);
		 particulars=(RecyclerView)findViewById(R.id.fee_particulars);
	     setSupportActionBar(myToolbar);
		 // getSupportActionBar only returns the toolbar after setSupportActionBar has run on the
		 // line before.
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 getSupportActionBar().setTitle(getString(R.string.fees_details));
		 // The typefaces must be loaded before initialise, which applies them to every label.
		 typefaces=new FontTypeface(this);
		 headerTypeface=typefaces.getHeaderTypeface();
		 subheaderTypeface=typefaces.getSubheaderTypeface();
		 descriptionTypeface=typefaces.getDescriptionTypeface();
		 final Bundle bundle = getIntent().getExtras();
		 // The full fee list arrives as a Serializable extra under "array"; the one fee to show is
		 // picked from it by id.
		 fees=(ArrayList<fee_model>) getIntent().getSerializableExtra("array");
		 _id  = bundle.getString("invoice_id");
		 // This is a linear search in which the first match wins because of the break. For
		 // example, with ids "A", "B", "C" and _id "B", the loop stops at the second item and
		 // later items are never examined.
		 for(fee_model item : fees){
    	 	if(_id.equals(item.invoice_id)){
				item_=item;
				try {
					particulars_array=new JSONArray(item.particulars);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
	 }
        try {
            initialise(item_);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Looks up every view, applies the typefaces, copies the fee's fields into the views, and
	 * colours the status. It ends by calling get_particulars, whose JSONException is passed up to
	 * onCreate.
	 */
	public void initialise(fee_model item) throws JSONException{
	   	TextView invoice_id=(TextView)findViewById(R.id.invoice_id);
	   	TextView label1=(TextView)findViewById(R.id.label1);
	   	TextView label2=(TextView)findViewById(R.id.label2);
	   	TextView recipient=(TextView)findViewById(R.id.recipient);
	   	TextView invoice_date=(TextView)findViewById(R.id.invoice_date);
	   	TextView invoice_amount=(TextView)findViewById(R.id.invoice_amount);
	   	TextView adjustments=(TextView)findViewById(R.id.adjustments);
	   	TextView payment_details=(TextView)findViewById(R.id.payment_details);
	   	TextView amount_payable=(TextView)findViewById(R.id.amount_payable);
	   	TextView due_date=(TextView)findViewById(R.id.due_date);
	   	TextView status=(TextView)findViewById(R.id.status);
	   	TextView subtotal=(TextView)findViewById(R.id.subtotal);
	   	TextView discount=(TextView)findViewById(R.id.discount);
	   	TextView tax=(TextView)findViewById(R.id.tax);
	   	TextView total=(TextView)findViewById(R.id.total);
	   	TextView total_view=(TextView)findViewById(R.id.total_view);
	   	TextView tax_view=(TextView)findViewById(R.id.tax_view);
	   	TextView discount_view=(TextView)findViewById(R.id.discount_view);
	   	TextView subtotal_view=(TextView)findViewById(R.id.subtotal_view);
	   	TextView head_invoice_id=(TextView)findViewById(R.id.head_invoice_id);
	   	TextView head_recipient=(TextView)findViewById(R.id.head_recipient);
	   	TextView head_invoice_date=(TextView)findViewById(R.id.head_invoice_date);
	   	TextView head_invoice_amount=(TextView)findViewById(R.id.head_invoice_amount);
	   	TextView head_adjustments=(TextView)findViewById(R.id.head_adjustments);
	   	TextView head_payment_details=(TextView)findViewById(R.id.head_payment_details);
	   	TextView head_amount_payable=(TextView)findViewById(R.id.head_amount_payable);
	   	TextView head_due_date=(TextView)findViewById(R.id.head_due_date);
	   	TextView head_status=(TextView)findViewById(R.id.head_status);
	   	TextView head_last_payment=(TextView)findViewById(R.id.head_last_payment);
	   	TextView last_payment_date=(TextView)findViewById(R.id.last_payment_date);
        TextView labels=(TextView)findViewById(R.id.labels);
        head_invoice_id.setTypeface(descriptionTypeface);
        head_recipient.setTypeface(descriptionTypeface);
        head_invoice_date.setTypeface(descriptionTypeface);
        head_invoice_amount.setTypeface(descriptionTypeface);
        head_adjustments.setTypeface(descriptionTypeface);
        head_payment_details.setTypeface(descriptionTypeface);
        head_amount_payable.setTypeface(descriptionTypeface);
        head_due_date.setTypeface(descriptionTypeface);
        head_status.setTypeface(descriptionTypeface);
        labels.setTypeface(headerTypeface);
        head_last_payment.setTypeface(descriptionTypeface);
        last_payment_date.setTypeface(descriptionTypeface);
	   	// Each totals heading gets the currency appended in brackets. For example, a total string
	   	// "Total" with currency "USD" gives "Total(USD)".
	   	total_view.setText(getResources().getString(R.string.total)+"("+item.currency+")");
	   	tax_view.setText(getResources().getString(R.string.tax)+"("+item.currency+")");
	   	discount_view.setText(getResources().getString(R.string.discount)+"("+item.currency+")");
	   	subtotal_view.setText(getResources().getString(R.string.Subtotal)+"("+item.currency+")");
	   	invoice_id.setText(item.invoice_id);
	   	recipient.setText(item.receipt);
	   	invoice_date.setText(item.start_date);
	   	invoice_amount.setText(item.amount);
	   	adjustments.setText(item.adjustments);
	   	payment_details.setText(item.payments_details);
	   	amount_payable.setText(item.amount_payable);
	   	due_date.setText(item.duedate);
	  	last_payment_date.setText(item.last_payment_date);
	   	// A status_id of "1" uses the bg_login colour and "0" uses red; any other value leaves the
	   	// layout's default text colour.
	   	if(item.status_id.equals("1")){
	   		status.setTextColor(getResources().getColor(R.color.bg_login));
	   	}else if(item.status_id.equals("0")){
	   		status.setTextColor(getResources().getColor(R.color.red));
	   	}
	   	status.setText(item.status);
	   	subtotal.setText(item.subtotal);
	   	discount.setText(item.discount);
	   	tax.setText(item.tax);
	   	// The total field shows item.amount, the same value as invoice_amount, not a sum worked
	   	// out here.
	   	total.setText(item.amount);
	   	invoice_id.setTypeface(descriptionTypeface);
	   	recipient.setTypeface(descriptionTypeface);
	   	invoice_date.setTypeface(descriptionTypeface);
	   	invoice_amount.setTypeface(descriptionTypeface);
	   	adjustments.setTypeface(descriptionTypeface);
	   	payment_details.setTypeface(descriptionTypeface);
	   	amount_payable.setTypeface(descriptionTypeface);
	   	due_date.setTypeface(descriptionTypeface);
	   	status.setTypeface(descriptionTypeface);
	   	subtotal.setTypeface(descriptionTypeface);
	   	discount.setTypeface(descriptionTypeface);
	   	tax.setTypeface(descriptionTypeface);
	   	total.setTypeface(descriptionTypeface);
        label1.setTypeface(headerTypeface);
	   	label2.setTypeface(headerTypeface);
	   	total_view.setTypeface(descriptionTypeface);
	   	tax_view.setTypeface(descriptionTypeface);
	   	discount_view.setTypeface(descriptionTypeface);
	   	subtotal_view.setTypeface(descriptionTypeface);
	   	// Logs the number of particulars at error level before the list is built.
	   	Log.e("json_array",""+particulars_array.length());
	    get_particulars();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// The home menu item closes this screen and opens UserHomeActivity with CLEAR_TOP. Any other
	// item, including the toolbar's up arrow, only finishes the activity.
	switch (item.getItemId()) {
	case R.id.homeMenu:
		finish();
		Intent in = new Intent(FeeDetails.this, UserHomeActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extra holds the tab_modules resource id converted to a String, so the receiver has
		// to compare it as text.
		in.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
		startActivity(in);
		// overridePendingTransition follows startActivity so the custom in/out animation applies
		// to this switch.
		overridePendingTransition(R.anim.in, R.anim.out);
		break;
	default:
		finish();
	}
	return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.home_menu, menu);
	    return true;
	}

	@Override
	public void onBackPressed() {
	super.onBackPressed();
	finish();
	}
	/**
	 * Turns each element of particulars_array into a fee_particulars_model. Every element must be
	 * a JSONObject with the keys name, description, unit_price, discount, amount and tax; a
	 * missing key makes getString throw, which stops the method before the adapter is attached.
	 * Each call builds a fresh list, adapter and layout manager.
	 */
	public void get_particulars() throws JSONException{
    	fee_particulars=new ArrayList<fee_particulars_model>();
    	for(int i=0;i<particulars_array.length();i++){
    		fee_particulars_model list=new fee_particulars_model();
    		JSONObject obj=(JSONObject) particulars_array.get(i);
    		list.setName(obj.getString("name"));
    		list.setdiscription(obj.getString("description"));
    		list.setUnit_price(obj.getString("unit_price"));
    		list.setDiscount(obj.getString("discount"));
    		list.setAmount(obj.getString("amount"));
    		list.setTax(obj.getString("tax"));
    		fee_particulars.add(list);
    	}
    	adapter=new particulars_adapter(fee_particulars,this);
    	customLinear_layout layoutManager=new customLinear_layout(this);
		particulars.setLayoutManager(layoutManager);
		particulars.setAdapter(adapter);
		Log.e("size",""+fee_particulars.size());
		// Called after setAdapter; the new adapter already holds the complete list at this point.
		adapter.notifyDataSetChanged();
    }
}
