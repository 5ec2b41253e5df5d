/*
 * Fragment that fetches the signed-in user's library records and lists each book with its issue
 * and due dates. onCreateView inflates the layout and looks up the list and the empty-state views.
 * onActivityCreated then binds an adapter to the shared feedItems list, shows a progress dialog
 * and posts a Volley request. The response goes to parsejson, which appends one FeedItem per
 * record and refreshes the adapter, or shows the empty-state views when there are no records.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.FeedItem;
import adapter.library_adapter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class library extends Fragment {
    View rootView;
    private ListView listView;
    private library_adapter listAdapter;
    private List<FeedItem> feedItems;
private ImageView empty;
private TextView txt_empty;
private SQLiteHandler db;
    private ProgressDialog pdialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Library");


        // The handler is kept in a field because getParams reads the stored uid from it later,
        // when Volley builds the request body after this method has returned.
        db = new SQLiteHandler(getActivity());
         feedItems = new ArrayList<>();
        listAdapter = new library_adapter(getActivity(), feedItems);
        // listView was found in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated, so it is set by this point.
        listView.setAdapter(listAdapter);
        pdialog = new ProgressDialog(getActivity());
        pdialog.setMessage("Connecting...");
        pdialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The dialog is hidden in both the success and the error callbacks, so it
                        // does not stay on screen whichever way the request ends.
                        pdialog.hide();
                        if (s != null) {
                            parsejson(s);
                        }
                        Log.d("volly", "Register Response: " + s.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pdialog.hide();
                        // getActivity and getString need the fragment attached, and the error may
                        // arrive after the user has left this screen.
                        if (isAdded())
                            Toast.makeText(getActivity(),getString(R.string.no_network_connection),Toast.LENGTH_SHORT).show();
                        Log.d("volly", "Registration Error: " + volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The uid comes from the local user record, not from the fragment, so the request
                // is tied to whoever is stored as logged in.
                HashMap<String,String> user_detail = db.getUserDetails();
                String s = user_detail.get("uid");
                Map<String, String> params = new HashMap<>();
                params.put("uid", s);
                params.put("tag", "library");
                return params;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);

    }
    public library()
    {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.library, container, false);
        listView = (ListView) rootView.findViewById(R.id.librarylist);
         empty = (ImageView)rootView.findViewById(R.id.nomessage);
         txt_empty = (TextView)rootView.findViewById(R.id.txtnomessage);
        return rootView;

    }
    /**
     * Expects an object holding a "library" array whose entries have bookname, issuedate and
     * duedate. Items are appended to the existing list, so calling this twice would show each
     * record twice.
     */
    void parsejson(String s){
        Log.d("news",s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("library");
            // The empty-state image and text are only ever made visible here, never hidden again.
            if(jsonArray.length() == 0){
                empty.setVisibility(View.VISIBLE);
                txt_empty.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                FeedItem item = new FeedItem();
                item.setName(obj.getString("bookname"));
                // The adapter's status slot shows the issue date and its timestamp slot shows the
                // due date.
                item.setStatus(obj.getString("issuedate"));
                item.setTimeStamp(obj.getString("duedate"));

                feedItems.add(item);
            }
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            pdialog.hide();
            Toast.makeText(getActivity(),"Data Error",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
