/*
 * Renders log_model rows for the log screen and handles the edit and delete actions on them. The
 * list it receives is the activity's own log_array, so removals made here are seen by the
 * activity. Each row shows the author, category and comment, plus the date split into day, month
 * and year. The entry whose id equals push_id gets a highlight background and the list scrolls to
 * it. Delete asks for confirmation and then sends a "delete_log" request. Emptying the list, or an
 * error reply, finishes and restarts the log activity through log.getInstance().
 */
package menu_items;

import Database.SQLiteHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.CreateLog;
import com.jaltetor.iqss.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

public class log_adapter extends BaseAdapter {
    LayoutInflater inflater;
    Activity activity;
    List<log_model> logs;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    /**
     * Self reference so the anonymous Volley callbacks can call notifyDataSetChanged.
     */
    private final log_adapter adapter;
    /**
     * Build version taken once at construction; getView compares it with JELLY_BEAN to pick how
     * the background is set.
     */
    private final int sdk;
    private final String user_type, uid;
    private final String auth_key;
    /**
     * Compared against each row's id with the row id as receiver, so a null push_id highlights no
     * row.
     */
    String push_id="";
    ListView listView;
    String student_id;
    String batch_id;


    /**
     * Reads user_type, uid and the auth key itself instead of taking them from the activity.
     */
    public log_adapter(Activity activity, List<log_model> logs,String push_id,ListView listView,String student_id,String batch_id) {
        this.activity = activity;
        this.logs = logs;
        this.push_id=push_id;
        this.listView=listView;
        adapter=this;
        this.student_id = student_id;
        this.batch_id = batch_id;
        sdk = android.os.Build.VERSION.SDK_INT;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        SQLiteHandler localdatabase = new SQLiteHandler(activity);
        Map<String, String> user = new HashMap<String, String>();
        user = localdatabase.getUserDetails();
        // user_type must be present in the stored user row, because toString is called on it.
        user_type = user.get("user_type").toString();
        uid = user.get("uid");
        localdatabase.close();
        SharedPreferences sharedpreferences1 = activity.getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedpreferences1.getString("AUTH_KEY", "");
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    /**
     * getView reads rows straight from logs, so getItem and getItemId are not used to look up
     * entries.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.log_item, null);
        }
        TextView auther_name = (TextView) convertView.findViewById(R.id.title);
        LinearLayout card_view = (LinearLayout) convertView.findViewById(R.id.card_view);
        TextView category_name = (TextView) convertView.findViewById(R.id.category);
        TextView comments = (TextView) convertView.findViewById(R.id.comment);
        TextView date = (TextView) convertView.findViewById(R.id.date_digit);
        TextView month = (TextView) convertView.findViewById(R.id.month);
        TextView year = (TextView) convertView.findViewById(R.id.year);
        LinearLayout linear_layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
        TextView edit_button = (TextView) convertView.findViewById(R.id.edit_button);
        TextView delete_button = (TextView) convertView.findViewById(R.id.delete_button);

        View view_layout = convertView.findViewById(R.id.view_layout);

        auther_name.setTypeface(headerTypeface);
        category_name.setTypeface(subheaderTypeface);
        comments.setTypeface(descriptionTypeface);
        date.setTypeface(subheaderTypeface);
        month.setTypeface(subheaderTypeface);
        year.setTypeface(subheaderTypeface);

        final log_model log_model = logs.get(position);

        Log.e("id",log_model.id+" = "+push_id);

        // Listeners are reattached on each bind and capture position, so a recycled view acts on
        // the entry it currently shows.
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CreateLog in edit mode for this entry and finishes the hosting activity.
                Intent intent = new Intent(activity, CreateLog.class);
                intent.putExtra("log_id", logs.get(position).id);
                intent.putExtra("student_id", student_id);
                intent.putExtra("batch_id", batch_id);
                intent.putExtra("EDIT_INTENT","EDIT_INTENT");
                activity.startActivity(intent);
                activity.finish();
            }
        });

        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id for the request and the model object itself. On success the object
                // is removed from logs by List.remove, which matches the same instance because
                // log_model does not override equals.
                show_alert(logs.get(position).id,logs.get(position));
            }
        });

        // Edit and delete controls show only for user_type "3" on an entry whose flag is "1".
        // Other user types always have them hidden.
        if (user_type.equals("3")) {
            if (log_model.flag != null) {
                if (log_model.flag.equals("1")) {
                    linear_layout.setVisibility(View.VISIBLE);
                    view_layout.setVisibility(View.VISIBLE);
                } else {
                    linear_layout.setVisibility(View.GONE);
                    view_layout.setVisibility(View.GONE);
                }
            }
        }else{
            linear_layout.setVisibility(View.GONE);
            view_layout.setVisibility(View.GONE);
        }

        // Example: when push_id is "17", the row with id "17" gets log_backgrd_new and the list
        // scrolls to it; every other row gets log_backgrd_gray. The scroll is requested again each
        // time that row is bound.
        if(logs.get(position).id.equals(push_id)) {
            listView.smoothScrollToPosition(position);
            Log.e("adapter", "called");
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                card_view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_new));
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                card_view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_new));
            }
        }else{
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                card_view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_gray));
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                card_view.setBackground(activity.getResources().getDrawable(R.drawable.log_backgrd_gray));
            }
        }


        auther_name.setText(log_model.created_by);
        category_name.setText(log_model.category);
        comments.setText(log_model.comment);

        try {
            SimpleDateFormat server_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat date_format = new SimpleDateFormat("dd", Locale.US);
            SimpleDateFormat month_format = new SimpleDateFormat("MMM",Locale.US);
            SimpleDateFormat year_format = new SimpleDateFormat("yyyy",Locale.US);
            SimpleDateFormat input_format = new SimpleDateFormat("dd MMM yyyy hh:mm a",Locale.US);

            // Parsed with the "dd MMM yyyy hh:mm a" pattern in the US locale. The day is shown as
            // two digits, the month as an abbreviated English name and the year as four digits. A
            // string that does not match is caught and printed, and these three views are not
            // updated.
            Date input_date = input_format.parse(log_model.date);
            date.setText(date_format.format(input_date));
            month.setText(month_format.format(input_date));
            year.setText(year_format.format(input_date));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Cancel only closes the dialog; only OK sends the delete request.
     */
    public void show_alert(final String id, final log_model log_model) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.delete))
                .setMessage(activity.getResources().getString(R.string.delete_request_message))
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        deleteLog(id,log_model);
                    }})
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Shows a progress dialog that cannot be closed by touching outside it; both callbacks dismiss
     * it.
     */
    private void deleteLog(final String _id, final log_model log_model) {

        final ProgressDialog progressBar = new ProgressDialog(activity);
        progressBar.setMessage(activity.getString(R.string.please_wait));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressBar.dismiss();
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // An "error" key takes precedence over "status". Its error_msg is shown in
                        // a dialog whose OK restarts the log screen.
                        if (jObj.has("error")) {
                            Log.e("error","inside error");
                            String error_msg = jObj.getString("error_msg");
                            showAlertDialog(error_msg);
                        } else if (jObj.getString("status").equals("success")) {
                            Toast.makeText(activity, activity.getString(R.string.log_deleted_successully), Toast.LENGTH_LONG).show();
                            logs.remove(log_model);
                            // Deleting the last entry finishes the log activity and starts a new
                            // one with uid, student_id and batch_id extras, which reloads from the
                            // server. Otherwise the adapter just redraws the shorter list.
                            if(logs.isEmpty()){
                                log.getInstance().finish();
                                Intent i = new Intent(activity, log.class);
                                i.putExtra("uid", uid);
                                i.putExtra("student_id", student_id);
                                i.putExtra("batch_id", batch_id);
                                activity.startActivity(i);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Any status other than "success" shows the invalid-request toast. A
                            // reply with neither key throws JSONException, which is only printed.
                            Toast.makeText(activity, activity.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                Log.d("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(activity, activity.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("id", _id);
                params.put("tag", "delete_log");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Each attempt waits 5000 ms, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        appcontroller.getInstance().addToRequestQueue(strReq);

    }

    private void showAlertDialog(String msg) {
        // Not cancelable, so the user must press OK. OK finishes the current log instance and
        // starts a fresh one for the same student and batch.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.alert))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        log.getInstance().finish();
                        Intent i = new Intent(activity, log.class);
                        i.putExtra("uid", uid);
                        i.putExtra("student_id", student_id);
                        i.putExtra("batch_id", batch_id);
                        activity.startActivity(i);
                    }
                })
                .show();
    }


}
