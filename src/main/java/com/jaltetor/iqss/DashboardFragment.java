/*
 * Shows a dashboard feed in a list and reloads it on a swipe or on retry. onCreateView colours the
 * status bar, reads the auth key from shared preferences and the user id from the local database,
 * and binds the RecyclerView to an adapter built over feedItemInboxes. It then calls
 * connect_to_server, which posts a request whose response parsejson turns into dashboard_model
 * rows in that same list before notifying the adapter. Swipe refresh (onRefresh) and the Warning
 * callback (retry) both call connect_to_server again. Network errors, empty results and unparsable
 * responses show a Warning inside root.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;

import adapter.dashboard_adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import data.dashboard_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mailbox.customLinear_layout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

/**
 * Implementing both interfaces lets the swipe gesture and the Warning's retry action lead to the
 * same reload path.
 */
public class DashboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,Warning.callback{

     AVLoadingIndicatorView progressBar;
     dashboard_adapter listAdapter;
     RecyclerView recyclerView;
    /**
     * parsejson clears and refills this same instance, then notifies the adapter that was
     * constructed with it.
     */
    private ArrayList<dashboard_model> feedItemInboxes;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String auth_key;
    customLinear_layout layout  = new customLinear_layout(getActivity());


    private LinearLayout root ;


    private String uid;
    private String user_type;

    private Warning warning;


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int currentapiVersion = Build.VERSION.SDK_INT;
        // setStatusBarColor needs API 21. It only takes effect when the window draws system bar
        // backgrounds and the status bar is not translucent, hence the flag changes first.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dash_board_blue));
        }

        View view = inflater.inflate(R.layout.dashboard_fragment, container, false);

        root = (LinearLayout)view.findViewById(R.id.root);
        // The Warning draws into root and calls back into this fragment's retry().
        warning = new Warning(getActivity(),root,this);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycleview);
        progressBar = (AVLoadingIndicatorView)view.findViewById(R.id.progressBar);

        // Falls back to an empty string when no key is stored, and that value is sent as-is in the
        // request header.
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY","");


        // uid is read once here and used later by getParams when the request body is built.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        this.uid = user.get("uid");
        this.user_type = user.get("user_type");
        db.close();
        LinearLayoutManager  layoutManager = new LinearLayoutManager(getActivity());


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        feedItemInboxes = new ArrayList<dashboard_model>();
        listAdapter = new dashboard_adapter(getActivity(), feedItemInboxes);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);

        // Each time the view is created, one load is started.
        connect_to_server();

        return  view;
    }


    /**
     * Shows the spinner and queues a POST with the uid, the "dashboard" tag and a fixed page_id of
     * "1". The result arrives later through the listener or the error listener below.
     */
    void connect_to_server()
    {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached. This check stops
                // getString and view updates on a fragment that is no longer added.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                recyclerView.setEnabled(true);
                if(response!=null)
                {
                    parsejson(response);
                }
                Log.e("output"," : "+response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The same detach guard applies. On error it stops both progress indicators and
                // shows the no-network warning.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.setEnabled(true);
                    warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid",uid);
                params.put("tag","dashboard");
                params.put("page_id","1");
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }

        };

        appcontroller.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Clears old rows first, so a refresh replaces the list instead of appending to it. It expects
     * a top-level object holding a "response" array.
     */
    void parsejson(String response)
    {

        try
        {
            if(!feedItemInboxes.isEmpty())
            {
                recyclerView.setEnabled(false);
                feedItemInboxes.clear();
            }
        }
        catch (Exception e)
        {}


        Log.d("mailbox",response);

        try {
            JSONObject obj = new JSONObject(response);


            JSONArray dataArray = obj.getJSONArray("response");


            // For an empty array it shows the no-feeds warning. The loop below then runs zero
            // times, and the later notifyDataSetChanged still removes the stale rows from the
            // screen.
            if (dataArray.length() == 0) {


                {
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    feedItemInboxes.clear();
                    warning.show(getString(R.string.no_feeds),getString(R.string.no_data_description),1);
                }

            }


                // Each element needs id, title, message, date and tag. If one is missing,
                // JSONException jumps to the catch block and the rows already added stay. For
                // example, if the third element lacks "title", the first two are shown.
                for (int i = 0; i < dataArray.length(); i++) {

                    JSONObject dataobj = (JSONObject) dataArray.get(i);

                    dashboard_model model = new dashboard_model();
                    model.setId(dataobj.getString("id"));

                    model.setTitle(dataobj.getString("title"));
                    model.setMessage(dataobj.getString("message"));
                    model.setDate(dataobj.getString("date"));

                    if(dataobj.has("created_by")) {
                        model.setCreated_by(dataobj.getString("created_by"));
                    }

                    model.setTag(dataobj.getString("tag"));

                    // An "event" row must also carry "time", while calendar_date is optional. An
                    // "inbox" row must carry sender_name. Rows with other tags keep only the
                    // common fields.
                    if(dataobj.getString("tag").equals("event"))
                    {
                        model.setTiming(dataobj.getString("time"));

                        if(dataobj.has("calendar_date")) {
                            model.setCalendar_date(dataobj.getString("calendar_date"));
                        }
                    }

                    if(dataobj.getString("tag").equals("inbox"))
                    {
                        model.setName(dataobj.getString("sender_name"));


                        if(dataobj.has("image")) {
                            model.setImage(dataobj.getString("image"));
                        }

                        if(dataobj.has("sender_email")) {
                            Log.e("sender_email1",dataobj.getString("sender_email"));
                            model.setSenderEmail(dataobj.getString("sender_email"));
                        }
                    }

                    feedItemInboxes.add(model);


                }

                listAdapter.notifyDataSetChanged();
            }




        catch (JSONException e) {

            // Notifying here shows whatever rows were parsed before the failure, alongside the
            // no-feeds warning.
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            listAdapter.notifyDataSetChanged();
            warning.show(getString(R.string.no_feeds),getString(R.string.no_data_description),1);

            e.printStackTrace();
        }
        // Scrolling is turned back on only when there are rows, since onRefresh switched it off.
        if(!feedItemInboxes.isEmpty()) {
            layout.setScrollEnabled(true);
        }

        // Every path through parsejson ends the swipe indicator here.
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void retry() {
        // The warning is removed before the reload so it does not stay on screen over fresh
        // results.
        warning.remove();
        connect_to_server();
    }

    @Override
    public void onRefresh() {
        // Disables the list and scrolling while reloading. onResponse re-enables the RecyclerView
        // and parsejson re-enables layout scrolling.
        recyclerView.setEnabled(false);
        layout.setScrollEnabled(false);
        connect_to_server();
    }
}
