/*
 * Background service that polls the server every ten seconds for notification send counts and
 * relays them inside the app by local broadcast. onCreate reads the user id and type from the
 * SQLite user table and the auth key from shared preferences. onStartCommand stores the ids to
 * watch and schedules the timer. Each tick posts a form request through one Volley queue, parses
 * count_details into NotifyModel objects and broadcasts the list. onDestroy cancels the timer and
 * stops the queue.
 */
package support;

import Database.SQLiteHandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import dorlenix.appconfig;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import data.NotifyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduledService extends Service {

    /**
     * Copied from the start intent and sent unchanged as the ids parameter; it stays null when the
     * intent is null.
     */
    private String SELECTED_IDS;
    /**
     * Reused for every poll: each response clears it first, and the same list instance goes into
     * every broadcast.
     */
    private ArrayList<NotifyModel> arrayList;
    private String uid, user_type;
    private String auth_key;

    /**
     * Its task runs on the Timer's own thread, while Volley delivers responses on the main thread.
     */
    private Timer timer = new Timer();
    private RequestQueue requestQueue;

    public ScheduledService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
            SELECTED_IDS = intent.getStringExtra("SELECTED_IDS");
        // Every start command adds another repeating task to this shared timer; it fires at once,
        // then every 10000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                requestForCount();
            }
        }, 0, 10000);
        // START_STICKY lets the system recreate the service after it is killed and call this
        // method again with a null intent, which is why the intent is null-checked above.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        arrayList = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        SQLiteHandler sqLiteHandler = new SQLiteHandler(this);
        HashMap<String, String> user = sqLiteHandler.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        sqLiteHandler.close();
        SharedPreferences preferences = getSharedPreferences(AppConstants.SHARE_KEY, Context.MODE_PRIVATE);
        // Falls back to an empty string when no key has been stored, so the header is still sent.
        auth_key = preferences.getString(AppConstants.AUTH_KEY, "");
    }

    private void requestForCount() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (!arrayList.isEmpty())
                                arrayList.clear();
                            Log.e("counts", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing count_details key or a non-JSON body throws here; the
                            // catch below only logs it, and no broadcast is sent for that poll.
                            JSONArray jsonArray = jsonObject.getJSONArray("count_details");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotifyModel model = new NotifyModel();
                                model.setId(jsonArray.getJSONObject(i).getString("id"));
                                model.setTotal_count(jsonArray.getJSONObject(i).getString("total_count"));
                                model.setSend_count(jsonArray.getJSONObject(i).getString("send_count"));
                                model.setIs_complete(jsonArray.getJSONObject(i).getString("is_complete"));
                                arrayList.add(model);
                            }
                            // Receivers must register for exactly this action string; the list
                            // travels in a Bundle under "extra" with the key COUNT_ARRAY.
                            Intent intent = new Intent("YourAction");
                            Bundle args = new Bundle();
                            args.putSerializable("COUNT_ARRAY", arrayList);
                            intent.putExtra("extra", args);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failed requests are dropped silently; the next timer tick simply asks again.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("tag", "notify");
                params.put("uid", uid);
                // The level value is fixed at "6" for every request from this service.
                params.put("level", "6");
                params.put("ids", SELECTED_IDS);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put(AppConstants.AUTH_TAG, auth_key);
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("timer", "destroyed");
        // Cancelling first stops new ticks from queueing requests before the queue itself is
        // stopped.
        timer.cancel(); //end timer
        requestQueue.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when it is started.
        return null;
    }

}
