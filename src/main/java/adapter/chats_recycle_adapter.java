/*
 * Shows a chat thread as a RecyclerView list, drawing each CommentsModel as a sent or received
 * bubble according to its chat position value. A bubble whose id matches one of the two chat ids
 * given to the constructor is scrolled to and highlighted for five seconds. Sent bubbles carry
 * delete and update actions. Delete asks for confirmation and then posts a delete_chat request,
 * removing the item on success. Update posts an update_chat request and passes the returned text
 * to the message box and the AdapterInterface listener. Both actions share the isClickable flag,
 * so a second tap is ignored until the running action resets it.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.jaltetor.iqss.ComplaintChatActivity;
import com.jaltetor.iqss.R;

import data.CommentsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw RecyclerView.Adapter, so onBindViewHolder casts each holder to SentMessageHolder or
 * ReceivedMessageHolder according to its view type.
 */
public class chats_recycle_adapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    /**
     * Gate shared by the delete and update taps: a tap clears it, and the dialog cancel, the
     * response handlers or the error handlers set it back to true.
     */
    public boolean isClickable = true;
    boolean flag = false;
    EditText messageEditText;
    AdapterInterface listener;
    RecyclerView listView;
    private FragmentActivity mContext;
    private List<CommentsModel> mMessageList;
    private String auth_key;
    /**
     * Always refers to this adapter, so adapter_2.isClickable and isClickable are the same field,
     * and anonymous listeners use adapter_2 to reach the adapter.
     */
    private chats_recycle_adapter adapter_2;
    private String uid;
    private String user_type;
    /**
     * How long a highlighted bubble keeps its highlight, in milliseconds, before the posted
     * Runnable restores the normal background.
     */
    private final int SPLASH_DISPLAY_LENGTH = 5000;
    /**
     * API level read once here; levels below 16 use setBackgroundDrawable because
     * View.setBackground only exists from API 16.
     */
    private int sdk;
    /**
     * CHAT_ID marks the received message to highlight and CHAT_ID2 marks the sent message; each is
     * compared with CommentsModel.getId() during binding.
     */
    String CHAT_ID, CHAT_ID2;


    /**
     * The list is not copied, so later removals in deleteRequest change the caller's list too. The
     * uid read here is sent with every delete and update request.
     */
    public chats_recycle_adapter(FragmentActivity mContext, List<CommentsModel> mMessageList, String auth_key, EditText messageEditText, RecyclerView listView, AdapterInterface listener, String chat_id, String chat_id2) {
        this.mContext = mContext;
        this.mMessageList = mMessageList;
        this.auth_key = auth_key;
        adapter_2 = this;
        this.messageEditText = messageEditText;
        this.listView = listView;
        this.listener = listener;
        this.CHAT_ID = chat_id;
        this.CHAT_ID2 = chat_id2;
        sdk = android.os.Build.VERSION.SDK_INT;
        // The user row is read once and the handler closed straight away, so uid and user_type
        // keep the values they had when the adapter was built.
        SQLiteHandler db = new SQLiteHandler(mContext);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        adapter_2.isClickable = true;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        CommentsModel message = mMessageList.get(position);

        // Only the exact string "1" counts as sent; any other value, such as "0" or "2", is drawn
        // as received.
        if (message.getChat_position().equals("1")) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // getItemViewType only yields 1 or 2, so one of these two branches is taken for this
        // adapter's items.
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_send, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_received, parent, false);
            return new ReceivedMessageHolder(view);
        }

        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Recycled holders arrive here with whatever background they were last given, so each
        // branch below sets the background every time: highlighted for the target id, plain
        // otherwise.
        final CommentsModel message = mMessageList.get(position);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                // On a match the list scrolls to this row and the bubble gets the highlighted
                // drawable. Five seconds later the Runnable restores chat_box_rit on the same
                // holder, even if that holder has since been rebound to another row.
                if(mMessageList.get(position).getId().equals(CHAT_ID2)){
                    listView.smoothScrollToPosition(position);
                    Log.e("adapter" , "called");
                    if (sdk < 16) {
                        ((SentMessageHolder) holder).send_message.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.chat_box_rit_highlited));
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        ((SentMessageHolder) holder).send_message.setBackground(mContext.getResources().getDrawable(R.drawable.chat_box_rit_highlited));
                    }
                    // The Handler is created on the thread running onBindViewHolder, which is the
                    // UI thread, so the delayed Runnable also runs there and may change the view.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // This method will be executed once the timer is over

                            if (sdk < 16) {
                                ((SentMessageHolder) holder).send_message.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.chat_box_rit));
                            } else if (Build.VERSION.SDK_INT >= 16) {
                                ((SentMessageHolder) holder).send_message.setBackground(mContext.getResources().getDrawable(R.drawable.chat_box_rit));
                            }


                        }
                    }, SPLASH_DISPLAY_LENGTH);
                }else {
                    // This reset matters for a holder recycled from a highlighted row; without it
                    // the highlight would appear on an unrelated message.
                    if (sdk < 16) {
                        ((SentMessageHolder) holder).send_message.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.chat_box_rit));
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        ((SentMessageHolder) holder).send_message.setBackground(mContext.getResources().getDrawable(R.drawable.chat_box_rit));
                    }
                }

                ((SentMessageHolder) holder).delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position used by the listener is the one captured at bind time. If
                        // the list changes without a rebind, the id passed on may belong to a
                        // different row.
                        if (isClickable) {
                            adapter_2.isClickable = false;
                            show_alert(mMessageList.get(position).getId(),mMessageList.get(position));
                        }

                    }
                });

                ((SentMessageHolder) holder).update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isClickable) {
                            adapter_2.isClickable = false;
                            // The position is passed on so the listener can find the row being
                            // edited; the flag stays false until the request settles.
                            upDateClick(mMessageList.get(position).getId() , mMessageList.get(position) , position);
                        }
                    }
                });
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
                // Same highlight-and-restore sequence as the sent case, but matched against
                // CHAT_ID and using the left-hand bubble drawables.
                if(mMessageList.get(position).getId().equals(CHAT_ID)){
                    listView.smoothScrollToPosition(position);
                    Log.e("adapter" , "called");
                    if (sdk < 16) {
                        ((ReceivedMessageHolder) holder).received_message.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.chat_box_left_highlited));
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        ((ReceivedMessageHolder) holder).received_message.setBackground(mContext.getResources().getDrawable(R.drawable.chat_box_left_highlited));
                    }
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // This method will be executed once the timer is over

                            if (sdk < 16) {
                                ((ReceivedMessageHolder) holder).received_message.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.chat_box_left));
                            } else if (Build.VERSION.SDK_INT >= 16) {
                                ((ReceivedMessageHolder) holder).received_message.setBackground(mContext.getResources().getDrawable(R.drawable.chat_box_left));
                            }


                        }
                    }, SPLASH_DISPLAY_LENGTH);
                }else {
                    if (sdk < 16) {
                        ((ReceivedMessageHolder) holder).received_message.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.chat_box_left));
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        ((ReceivedMessageHolder) holder).received_message.setBackground(mContext.getResources().getDrawable(R.drawable.chat_box_left));
                    }
                }
                break;
        }

    }

    /**
     * Holder for the current user's messages; update and delete are TextViews used as tap targets,
     * wired up in onBindViewHolder and not in bind.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView send_message, update, delete;
        TextView send_time;

        SentMessageHolder(View itemView) {
            super(itemView);

            send_message = (TextView) itemView.findViewById(R.id.send_message);
            send_time = (TextView) itemView.findViewById(R.id.send_time);
            update = (TextView) itemView.findViewById(R.id.update);
            delete = (TextView) itemView.findViewById(R.id.delete);
        }

        /**
         * The complaint text fills the bubble and the date string is shown unchanged as the time
         * label.
         */
        void bind(CommentsModel message) {
            send_message.setText(message.getComplaint());
            send_time.setText(message.getDate());
        }
    }

    /**
     * Holder for other users' messages. It has no action buttons, so received messages cannot be
     * edited or deleted from here.
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView received_message, received_time;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            received_message = (TextView) itemView.findViewById(R.id.received_message);
            received_time = (TextView) itemView.findViewById(R.id.received_time);
        }

        void bind(CommentsModel message) {
            received_message.setText(message.getComplaint());

            received_time.setText(message.getDate());
        }
    }

    /**
     * Only OK leads to a network call. Cancel just re-enables taps; the flag cleared by the delete
     * tap would otherwise stay false and block both actions.
     */
    public void show_alert(final String _id, final CommentsModel commentsModel) {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getResources().getString(R.string.delete_request_message))
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        deleteRequest(_id, commentsModel);


                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        adapter_2.isClickable = true;

                    }
                })
                .show();
    }

    /**
     * A modal progress dialog covers the request, and both the success and the error callbacks
     * dismiss it first.
     */
    private void deleteRequest(final String _id, final CommentsModel commentsModel) {
        final ProgressDialog progressBar = new ProgressDialog(mContext);
        progressBar.setMessage(mContext.getString(R.string.please_wait));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();

        // Volley delivers these callbacks on the main thread, so they may touch the dialog, the
        // list and the toasts directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressBar.dismiss();
                if (response != null) {
                    try {
                        // Re-enabled before parsing, so a malformed body still frees the buttons.
                        adapter_2.isClickable = true;
                        JSONObject jObj = new JSONObject(response);
                        // An error key takes priority over status. If neither is present,
                        // getString("status") throws a JSONException, which is caught below and
                        // only printed.
                        if (jObj.has("error")) {
                            Log.e("error", "inside error");
                            String errorMsg = jObj.getString("error_msg");
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                        } else if (jObj.getString("status").equals("success")) {

                            Toast.makeText(mContext, mContext.getString(R.string.comment_deleted_successfully), Toast.LENGTH_LONG).show();
                            // Removal uses CommentsModel equality, not the tapped position. An
                            // emptied list reopens ComplaintChatActivity and finishes the current
                            // activity; notifyDataSetChanged still runs on the adapter afterwards.
                            mMessageList.remove(commentsModel);
                            if(mMessageList.isEmpty()){
                                Intent pastCompaint = new Intent(mContext, ComplaintChatActivity.class);
                                mContext.startActivity(pastCompaint);
                                mContext.finish();
                            }
                            adapter_2.notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }

                }
                Log.d("volly", "Register Response: " + response.toString());


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                // Network, timeout and HTTP errors all end here with the same no-connection toast,
                // and the flag is reset so the user can try again.
                adapter_2.isClickable = true;
                Log.d("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(mContext, mContext.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Form-encoded POST body: the server tells the operations apart by tag, and id is
                // the message id captured when the button was tapped.
                params.put("uid", uid);
                params.put("id", _id);
                params.put("tag", "delete_chat");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request carries the auth key given to the constructor in this custom
                // header.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };

        // Volley's DefaultRetryPolicy: a 5000 ms timeout, one retry, and a multiplier of 1.0, so
        // the retry waits 5000 + 5000 × 1.0 = 10000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Fetches the stored text of a sent message so it can be edited in the shared input box; the
     * edited text is not sent from here but handed to the listener.
     */
    private void upDateClick(final String _id, final CommentsModel commentsModel, final int position) {
        final ProgressDialog progressBar = new ProgressDialog(mContext);
        progressBar.setMessage(mContext.getString(R.string.please_wait));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressBar.dismiss();
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // The reply is expected to wrap the message in a ComplaintFeedback object;
                        // its absence is treated as an invalid request and re-enables taps.
                        if (jObj.has("ComplaintFeedback")) {
                            JSONObject jsonObject = jObj.getJSONObject("ComplaintFeedback");
                            if(jsonObject.has("id")){

                            }
                            // With feedback present the text is loaded into the box, the cursor
                            // moves to its end, and the keyboard is forced open. isClickable stays
                            // false on this path, so re-enabling taps is up to the code behind the
                            // listener.
                            if(jsonObject.has("feedback")){
                                messageEditText.setText(jsonObject.getString("feedback"));
                                // The selection index equals the text length, so the cursor sits
                                // after the last character; for "hello" it is placed at 5.
                                messageEditText.setSelection(jsonObject.getString("feedback").length());
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // SHOW_FORCED keeps the keyboard open until it is hidden
                                // explicitly, not only while the box has focus.
                                imm.toggleSoftInputFromWindow(messageEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                                // The listener is optional; without one the text still fills the
                                // box but nothing learns which message is being edited.
                                if(listener!=null)
                                    listener.setValue(_id , position , commentsModel);
                            }

                        } else {
                            adapter_2.isClickable = true;
                            Toast.makeText(mContext, mContext.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        // A malformed reply leaves the box untouched but frees the buttons so
                        // another action can start.
                        adapter_2.isClickable = true;
                        // JSON error
                        e.printStackTrace();
                    }
                }
                Log.d("volly", "Register Response: " + response.toString());


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                // Same failure handling as delete: dismiss the progress dialog, re-enable taps and
                // show the no-connection toast.
                adapter_2.isClickable = true;
                Log.d("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(mContext, mContext.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("id", _id);
                // Same parameters as the delete request except for the tag, which selects the
                // update operation on the shared API URL.
                params.put("tag", "update_chat");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };

        // Same timeout and retry settings as the delete request: 5000 ms, then one retry at 10000
        // ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Callback fired after a successful update fetch with the message id, its list position at
     * bind time and the model, so the host screen can send the edited text.
     */
    public interface AdapterInterface{
        public void setValue(String id , int position , CommentsModel commentsModel);
    }

}
