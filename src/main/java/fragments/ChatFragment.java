/*
 * Shows one complaint thread: a header with the complaint's details and, below it, a list of chat
 * messages, plus an input box that either posts a new message or replaces one already posted. On
 * creation it reads the user id from a local SQLite helper and the auth key from shared
 * preferences, then sends two POST requests tagged "complaint_view" to the same API URL. Type "1"
 * fills the header views; type "2" returns the message array, which parsejson turns into
 * CommentsModel rows for a freshly built adapter. The send button calls send() or updateChat()
 * depending on whether the adapter callback has set EDIT_COMMENT_ID, and both methods reload the
 * list through getChats() on success. Pull-to-refresh repeats both loads.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.chats_recycle_adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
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
import com.jaltetor.iqss.R;

import data.CommentsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mailbox.customLinear_layout;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.AppConstants;

public class ChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Replaced by a new adapter on every successful parse of the message list; the update
     * responses change its isClickable flag.
     */
    private chats_recycle_adapter listAdapter;
    private String user_type, auth_key, NOTIFICATION;
    /**
     * Position of the row last chosen through the adapter callback.
     */
    private int ITEM_POSITION;
    /**
     * EDIT_COMMENT_ID is null while the send button posts new messages; once the adapter callback
     * sets it, the next submit updates that message, and a successful update clears it. message
     * holds the text captured at tap time, which the request's getParams reads later.
     */
    private String EDIT_COMMENT_ID, message;
    /**
     * Row handed over by the adapter callback together with EDIT_COMMENT_ID.
     */
    CommentsModel model;
    /**
     * Layout manager for the message list; scrolling is turned off during a refresh and turned
     * back on only after a parse that yields at least one row.
     */
    customLinear_layout layout;
    TextView name, date, category, subject, comment, arrow, status;
    private TextView arrowTextView;
    EditText messageEditText;
    /**
     * Backing list shared with the adapter; each parse clears it and refills it from the response.
     */
    private List<CommentsModel> feedItemInboxes, temp;
    private ProgressDialog dialog;
    private RecyclerView listView;
    private HashMap<String, String> user;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * SELECTED_ID is the complaint id from the arguments, sent as "id" when loading and as the
     * complaint id when posting.
     */
    private String SELECTED_ID, uid, imagePath, REOPEN_INTENT, INTENT_STUDENT_MODULE;
    /**
     * True from a submit until that request's response or error arrives; the send button ignores
     * taps while it is set.
     */
    private boolean clicked = false;
    /**
     * CHAT_ID comes from the arguments, and CHAT_ID2 receives the id of the message just updated.
     * Both go to the next adapter built and are reset to "" once the adapter swap succeeds, so
     * each one affects only a single rebuild.
     */
    private String CHAT_ID = "";
    private String CHAT_ID2 = "";
    /**
     * Header panel opened and closed by the expand button and collapsed whenever the user touches
     * the input box.
     */
    private ExpandableLayout expandableLayout0;

    FrameLayout send_button;

    public boolean isClickable = true;
    ProgressBar progressbar;

    /**
     * Inflates the layout, reads the arguments and credentials, wires the listeners and then
     * starts both loads. uid, SELECTED_ID and auth_key must be set before the requests run,
     * because their getParams and getHeaders read these fields.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chatlist_fragment, container, false);
        layout = new customLinear_layout(getActivity());
        dialog = new ProgressDialog(getActivity());
        this.expandableLayout0 = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_0);
        expandableLayout0.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });
        rootView.findViewById(R.id.expand_button).setOnClickListener(this);

        // Without arguments CHAT_ID keeps "". If a bundle exists but lacks a key, getString
        // returns null for that field.
        if (getArguments() != null) {
            SELECTED_ID = getArguments().getString("SELECTED_ID");
            REOPEN_INTENT = getArguments().getString("REOPEN_INTENT");
            NOTIFICATION = getArguments().getString("NOTIFICATION");
            CHAT_ID = getArguments().getString("CHAT_ID");
        }

        // The local map shadows the user field. The handler is closed as soon as uid and user_type
        // have been copied out.
        SQLiteHandler sqLiteHandler = new SQLiteHandler(getActivity());
        HashMap<String, String> user = sqLiteHandler.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        sqLiteHandler.close();

        // A missing key yields an empty auth key, which every request still sends as its
        // Authorization-Key header.
        SharedPreferences pref = getActivity().getSharedPreferences("SHARE_KEY", 0); // 0 - for private mode
        auth_key = pref.getString("AUTH_KEY", "");

        name = (TextView) rootView.findViewById(R.id.name);
        date = (TextView) rootView.findViewById(R.id.date);
        category = (TextView) rootView.findViewById(R.id.category);
        subject = (TextView) rootView.findViewById(R.id.subject);
        comment = (TextView) rootView.findViewById(R.id.comment);
        arrowTextView = (TextView) rootView.findViewById(R.id.arrowTextView);
        status = (TextView) rootView.findViewById(R.id.status);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        arrow = (TextView) rootView.findViewById(R.id.arrow);
        messageEditText = (EditText) rootView.findViewById(R.id.messageEditText);
        messageEditText.setOnEditorActionListener(new DoneOnEditorActionListener());
        send_button = (FrameLayout) rootView.findViewById(R.id.send_button);

        // Returning false lets the EditText still handle the touch for focus and cursor; the
        // listener only collapses the header.
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (expandableLayout0.isExpanded()) {
                    expandableLayout0.collapse();
                }
                return false;
            }
        });
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the text is checked, so it closes whether or not
                // anything is sent.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                message = messageEditText.getText().toString();
                // Only an empty string matches, so text made only of spaces passes and is sent.
                if (message.matches("")) {
                    Toast.makeText(getActivity(), getString(R.string.feedback_cannot_be_blank), Toast.LENGTH_SHORT).show();
                } else if (!clicked) {
                    clicked = true;
                    // Null means no message was picked for editing, so a new one is posted.
                    // Otherwise the picked message is replaced with the current text.
                    if (EDIT_COMMENT_ID == null) {
                        send();
                    } else {
                        updateChat(EDIT_COMMENT_ID);

                    }

                }
            }
        });
        listView = (RecyclerView) rootView.findViewById(R.id.inboxlist);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Created before the loads because getChats' error listener and parsejson both read it.
        feedItemInboxes = new ArrayList<>();
        // The two requests are independent, so their responses can arrive in either order.
        connect_to_server();
        getChats();
        return rootView;
    }

    /**
     * Handles only the expand button: it toggles the header panel and sets the arrow drawable to
     * match the new state.
     */
    @Override
    public void onClick(View v) {
        if (expandableLayout0.isExpanded()) {

            arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down,0,0,0);
             expandableLayout0.collapse();
        } else {
            this.expandableLayout0.expand();
            arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up,0,0,0);
        }
    }

    /**
     * Loads the complaint header (type "1"). The response is a JSON object, and each view is
     * updated only when its key is present, so missing keys leave the previous text in place.
     */
    void connect_to_server() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String mail_response) {


                // getResources and getString need an attached fragment, so a response that arrives
                // after the fragment is detached changes no views.
                if (mail_response != null && isAdded()) {

                    try {
                        JSONObject jsonRootObject = new JSONObject(mail_response);
                        // getString throws when "id" is absent, so such a response skips every
                        // header update and shows the network toast from the catch block.
                        String id = jsonRootObject.getString("id");

                        if (jsonRootObject.has("name")) {
                            name.setText(jsonRootObject.getString("name"));
                        }
                        if (jsonRootObject.has("subject")) {
                            subject.setText(jsonRootObject.getString("subject"));
                        }
                        if (jsonRootObject.has("complaint")) {
                            comment.setText(jsonRootObject.getString("complaint"));
                        }
                        if (jsonRootObject.has("category")) {
                            category.setText(jsonRootObject.getString("category"));
                        }
                        if (jsonRootObject.has("date")) {
                            date.setText(jsonRootObject.getString("date"));
                        }
                        // A status_id of "0" shows the status text in green and any other value
                        // shows it in red; in both cases the text changes only when "status" is
                        // present.
                        if (jsonRootObject.has("status_id")) {
                            if (jsonRootObject.getString("status_id").equals("0")) {
                                if (jsonRootObject.has("status")) {
                                    status.setText(jsonRootObject.getString("status"));
                                    status.setTextColor(getResources().getColor(R.color.thom_green));
                                }
                            } else {
                                if (jsonRootObject.has("status")) {
                                    status.setText(jsonRootObject.getString("status"));
                                    status.setTextColor(getResources().getColor(R.color.red));
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                    }
                }

                Log.d("volly", "Register Response: " + mail_response.toString());


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("volly", "Registration Error: " + error.getMessage());
                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("tag", "complaint_view");
                params.put("uid", uid);
                params.put("id", SELECTED_ID);
                params.put("type", "1");
                return params;
            }

            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };
        // 5000 ms timeout, one retry and a backoff multiplier of 1.0, so the second attempt also
        // waits 5000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));
        // Queued on the app-wide request queue held by the controller singleton.
        appcontroller.getInstance().addToRequestQueue(postRequest);


    }

    /**
     * Blocks the list and its scrolling while both loads run again. The getChats response turns
     * the list back on, and parsejson turns scrolling back on only when rows exist.
     */
    @Override
    public void onRefresh() {
        listView.setEnabled(false);
        layout.setScrollEnabled(false);
        connect_to_server();
        getChats();
    }

    /**
     * Same endpoint, tag and ids as the header load but with type "2"; the response is a JSON
     * array handed to parsejson.
     */
    void getChats() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String mail_response) {
                // Runs on every response, even when the fragment is detached and nothing is
                // parsed.
                listView.setEnabled(true);
                if (mail_response != null && isAdded()) {

                    parsejson(mail_response);
                }

                Log.d("volly", "Register Response: " + mail_response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Stops the spinner. The list is turned back on only if earlier messages are still
                // shown, so an empty list stays disabled after a failed refresh.
                swipeRefreshLayout.setRefreshing(false);
                if (!feedItemInboxes.isEmpty()) {
                    listView.setEnabled(true);
                }

                Log.d("volly", "Registration Error: " + error.getMessage());
                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("tag", "complaint_view");
                params.put("uid", uid);
                params.put("id", SELECTED_ID);
                params.put("type", "2");
                return params;
            }

            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));
        appcontroller.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Rebuilds the message list from a JSON array and installs a new adapter, then scrolls to the
     * newest row and stops the refresh spinner.
     */
    void parsejson(String response) {
        Log.e("chats", response);
        try {
            // Old rows are removed so the response replaces the list instead of adding to it, and
            // the list stays disabled while it is rebuilt.
            if (!feedItemInboxes.isEmpty()) {
                listView.setEnabled(false);
                feedItemInboxes.clear();

            }
        } catch (Exception e) {
        }
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                // An empty array only shows a toast. The loop then does nothing, and an empty
                // adapter is still installed, so the old rows disappear.
                if (jsonArray.length() == 0) {

                    Toast.makeText(getActivity(), getString(R.string.no_chats), Toast.LENGTH_SHORT).show();
                }

                for (int i = 0; i < jsonArray.length(); i++) {

                    // Each element is read as an object, and every field is copied only when
                    // present. "comment" fills complaint and "is_right" is stored as the chat
                    // position string.
                    JSONObject c = (JSONObject) jsonArray.get(i);
                    CommentsModel model = new CommentsModel();
                    if (c.has("id")) {
                        model.setId(c.getString("id"));
                    }
                    if (c.has("name")) {
                        model.setName(c.getString("name"));
                    }

                    if (c.has("comment")) {
                        model.setComplaint(c.getString("comment"));
                    }

                    if (c.has("date")) {
                        model.setDate(c.getString("date"));
                    }

                    if (c.has("is_right")) {
                        model.setChat_position(c.getString("is_right"));
                    }


                    feedItemInboxes.add(model);


                }

                // The adapter calls this when a message is picked. Storing its id in
                // EDIT_COMMENT_ID turns the next submit into an update of that message.
                final chats_recycle_adapter.AdapterInterface x = new chats_recycle_adapter.AdapterInterface() {
                    @Override
                    public void setValue(String menuName, int position, CommentsModel commentsModel) {
                        EDIT_COMMENT_ID = menuName;
                        ITEM_POSITION = position;
                        model = commentsModel;
                    }
                };

                // The adapter gets the edit box, the list and both chat ids, in addition to the
                // rows.
                listAdapter = new chats_recycle_adapter(getActivity(), feedItemInboxes, auth_key, messageEditText, listView, x, CHAT_ID, CHAT_ID2);
                listView.setLayoutManager(layout);
                try {

                   // Passing true lets the swap drop the old adapter's views. The chat ids are
                   // reset only if the swap does not throw.
                   listView.swapAdapter(listAdapter,true);
                    CHAT_ID = "";
                    CHAT_ID2 = "";
                } catch (Exception e) {

                }
                listAdapter.isClickable = true;

                // Scrolls to the last index, for example position 11 for 12 messages. The recycled
                // pool is cleared first so no views from the old adapter are reused.
                if (!feedItemInboxes.isEmpty()) {
                    try {
                        listView.getRecycledViewPool().clear();
                        listView.smoothScrollToPosition(feedItemInboxes.size() - 1);
                       listAdapter.notifyDataSetChanged();

                    } catch (Exception e) {

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When the parse failed after the clear, the list is empty and scrolling stays off. The
        // spinner is stopped on every path that reaches this point.
        if (!feedItemInboxes.isEmpty()) {
            layout.setScrollEnabled(true);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Posts a new message with tag "add_chat" for the selected complaint. The arrow is swapped for
     * a progress bar until a reply or an error arrives.
     */
    public void send() {
        Log.e("called", "called");
        messageEditText.clearFocus();
        arrow.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String mail_response) {
                progressbar.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonRootObject = new JSONObject(mail_response);
                    Log.e("mail_response", mail_response);
                    // "success" empties the input and reloads the list. "error" carries field
                    // errors, and the first message of each field is shown. Any other status shows
                    // a generic toast; every branch releases clicked.
                    if (jsonRootObject.getString("status").equals("success")) {
                        clicked = false;
                        messageEditText.setText("");
                        getChats();


                    } else if (jsonRootObject.getString("status").equals("error")) {
                        clicked = false;
                        // Read as a string and then parsed again, which works whether "errors"
                        // holds a nested object or JSON text. When both complaint_id and feedback
                        // are present, two toasts are shown one after the other.
                        String error = jsonRootObject.getString("errors");

                        JSONObject jsonRootObject1 = new JSONObject(error);

                        if (jsonRootObject1.has("complaint_id")) {

                            JSONArray jsonArray = jsonRootObject1.getJSONArray("complaint_id");
                            Log.e("hi", jsonArray.get(0).toString());
                            String error1 = jsonArray.get(0).toString();
                            Toast.makeText(getActivity(), error1, Toast.LENGTH_SHORT).show();
                        }

                        if (jsonRootObject1.has("feedback")) {

                            JSONArray jsonArray = jsonRootObject1.getJSONArray("feedback");
                            Log.e("hi", jsonArray.get(0).toString());
                            String error1 = jsonArray.get(0).toString();
                            Toast.makeText(getActivity(), error1, Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                        clicked = false;
                    }
                } catch (Exception e) {
                    // Parse failures or a missing status only release clicked and show nothing.
                    clicked = false;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                // The arrow comes back and clicked is released, so the user can tap send again.
                Log.d("volly", "Registration Error: " + error.getMessage());
                progressbar.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                clicked = false;

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("tag", "add_chat");
                params.put("uid", uid);
                params.put("ComplaintFeedback[feedback]", message);
                params.put("ComplaintFeedback[complaint_id]", SELECTED_ID);


                return params;
            }


            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Zero retries, so a timed-out post is not sent a second time automatically.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppConstants.RETRY_TIME,
                0,
                1.0f));
        appcontroller.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Replaces the text of message EDIT_CHAT_ID using tag "update_chat". Apart from the adapter's
     * clickable flag, it follows the same response handling as send().
     */
    public void updateChat(final String EDIT_CHAT_ID) {
        Log.e("called", "called");
        messageEditText.clearFocus();
        arrow.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String mail_response) {
                progressbar.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonRootObject = new JSONObject(mail_response);
                    Log.e("mail_response", mail_response);
                    if (jsonRootObject.getString("status").equals("success")) {
                        // On success the id is kept in CHAT_ID2 for the next adapter, and
                        // EDIT_COMMENT_ID is cleared so the following submit posts a new message.
                        listAdapter.isClickable = true;
                        clicked = false;
                        messageEditText.setText("");
                        CHAT_ID2 = EDIT_CHAT_ID;
                        EDIT_COMMENT_ID = null;
                        getChats();


                    } else if (jsonRootObject.getString("status").equals("error")) {
                        clicked = false;
                        // The "error" branch leaves the adapter unclickable. The other response
                        // branches and the network error path set it back to true.
                        listAdapter.isClickable = false;
                        String error = jsonRootObject.getString("errors");

                        JSONObject jsonRootObject1 = new JSONObject(error);

                        if (jsonRootObject1.has("complaint_id")) {

                            JSONArray jsonArray = jsonRootObject1.getJSONArray("complaint_id");
                            Log.e("hi", jsonArray.get(0).toString());
                            String error1 = jsonArray.get(0).toString();
                            Toast.makeText(getActivity(), error1, Toast.LENGTH_SHORT).show();
                        }

                        if (jsonRootObject1.has("feedback")) {

                            JSONArray jsonArray = jsonRootObject1.getJSONArray("feedback");
                            Log.e("hi", jsonArray.get(0).toString());
                            String error1 = jsonArray.get(0).toString();
                            Toast.makeText(getActivity(), error1, Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                        clicked = false;
                        listAdapter.isClickable = true;
                    }
                } catch (Exception e) {
                    // The adapter's clickable flag is left as it was when parsing fails here.
                    clicked = false;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
                progressbar.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                listAdapter.isClickable = true;
                clicked = false;

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("tag", "update_chat");
                params.put("uid", uid);
                params.put("ComplaintFeedback[id]", EDIT_CHAT_ID);
                params.put("ComplaintFeedback[feedback]", message);


                return params;
            }

            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };
        // Same timeout as send with zero retries, so a timed-out update is not repeated.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppConstants.RETRY_TIME,
                0,
                1.0f));
        appcontroller.getInstance().addToRequestQueue(postRequest);
    }


    /**
     * Acts only on the Done action: it hides the keyboard and consumes the event without sending
     * anything. Other actions return false so the default handling runs.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager)v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

}
