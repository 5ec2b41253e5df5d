/*
 * Builds a dashboard screen whose tiles come from the server. On view creation it reads the user
 * id and type from the local SQLite store and an auth key from shared preferences, then posts a
 * getModules request through the app's Volley queue. The module ids in the response go to
 * parse_data, which shows or hides a header card of three fixed shortcuts and appends grid labels,
 * icons and a label-to-code map. A tap on a grid cell looks up the tapped label in that map to get
 * a code that start_intent turns into an activity launch, while taps on the header cards go
 * through onClick. A network failure shows a Warning whose retry callback repeats the request.
 */
package fragments;

import Database.SQLiteHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.CommentsScreen;
import com.jaltetor.iqss.R;

import custom_user.adapter_grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mailbox.mailbox_2;

import menu_items.course_select;
import menu_items.teacher_list;

import org.json.JSONArray;
import org.json.JSONObject;

import support.ModuleFontTypeFace;
import support.Warning;

public class CustomModuleFragment extends Fragment implements Warning.callback,View.OnClickListener{
    private LinearLayout card_news, card_mailbax, card_events;
    private LinearLayout root;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private ModuleFontTypeFace typeFace;
   /**
    * Server module ids other than 1, in the order parse_data read them.
    */
   ArrayList<Integer>ids=new ArrayList<>();
   /**
    * Grid labels. This list and images_dashboard are handed to the adapter while empty and then
    * filled in place. Each module id must append the same number of entries to both, so that
    * position i in one matches position i in the other.
    */
   ArrayList<String>titles=new ArrayList<>();
   ArrayList<Integer>images_dashboard=new ArrayList<>();
   /**
    * Maps each grid label to the code start_intent switches on. It is replaced with a new map at
    * the start of every request, and because it is keyed by the displayed text, two modules
    * sharing a label would collapse into one entry.
    */
   HashMap<String,Integer>modules ;
    private String uid,user_type,studentId,auth_key;
    /**
     * Holds the last module id read by the loop in parse_data.
     */
    private int item;
    private CardView header_cardview;
    ProgressBar progressBar;
    private Warning warning;
    adapter_grid adapterViewAndroid;
    GridView androidGridView;
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Colouring the status bar needs the Window API from level 21, so older devices keep their
        // default bar.
        if (Integer.valueOf(Build.VERSION.SDK_INT) >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dash_board_blue));
        }
       View v=inflater.inflate(R.layout.dashboard_custom,container,false);
        root =(LinearLayout) v.findViewById(R.id.root);
        // The Warning is attached to the root layout and calls back retry on this fragment.
        warning = new Warning(getActivity(), root,this);
        typeFace=new ModuleFontTypeFace(getActivity());
        headerTypeface=typeFace.getHeaderTypeface();
        subheaderTypeface=typeFace.getSubheaderTypeface();
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        // uid is sent with every request and passed to most of the screens launched from here;
        // user_type only reaches the students flow.
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        // Missing preference entries fall back to empty strings, so the Authorization-Key header
        // is sent empty rather than left out.
        SharedPreferences preferences = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE);
        studentId = preferences.getString("ID", "");
        SharedPreferences preferences1 = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key= preferences1.getString("AUTH_KEY", "");
        intilise_custom_user(v);
        return v;
    }
    /**
     * Sets up the three header cards and the grid. It must run after uid and auth_key are read,
     * because the request it queues reads them when the request is built for sending.
     */
    public void intilise_custom_user(View v){
        progressBar=(ProgressBar)v.findViewById(R.id.progress_bar);
        header_cardview=(CardView)v.findViewById(R.id.header_cardview);
        card_news=(LinearLayout)v.findViewById(R.id.card_news);
        card_news.setOnClickListener(this);
        card_mailbax=(LinearLayout)v.findViewById(R.id.card_mailbax);
        card_mailbax.setOnClickListener(this);

        card_events=(LinearLayout)v.findViewById(R.id.card_events);
        card_events.setOnClickListener(this);
        // The request is only queued here. Volley delivers its callback on the main thread after
        // this method returns, so the adapter created below exists before parse_data notifies it.
        get_data_dashboard_server();
        // The adapter receives the field lists while they are still empty; parse_data later
        // appends to those same lists and calls notifyDataSetChanged.
        adapterViewAndroid=new adapter_grid(getActivity(),titles,images_dashboard);
        androidGridView=(GridView) v.findViewById(R.id.grid_view_image_text);
        LinearLayout mainLayout=(LinearLayout)v.findViewById(R.id.main_layout);
        androidGridView.setAdapter(adapterViewAndroid);
        androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes titles, and the label found there is looked up in modules for
                // the launch code. For example, with server ids [2,14], position 1 holds the
                // downloads label, which maps to 9 and opens the downloads screen.
                Log.e("hashmap", modules.toString());
                start_intent(modules.get(titles.get(i)));
            }
        });
    }
    void get_data_dashboard_server(){
        modules = new HashMap<String, Integer>();
        // Sends a POST with tag getModules and the user's uid, plus the stored key in the
        // Authorization-Key header.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               // The progress bar is hidden on both success and failure.
               progressBar.setVisibility(View.GONE);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // isAdded guards getString, which needs the fragment attached to an activity if
                // the error arrives after the user has left.
                if (isAdded())
                    warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "getModules");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
  void parse_data(String response){
      Log.e("response"," "+response);
      try {
          JSONObject json = new JSONObject(response);
          JSONArray jsonArray = json.getJSONArray("modules");
          // The regex looks for a standalone 1 in the array's JSON text, so [1,2] and ["1"] turn
          // the header on while [12,14] does not, because the word boundaries reject a 1 inside a
          // longer number.
          boolean isAvailable = jsonArray.toString().matches(".*\\b1\\b.*");
          if (isAvailable) {
              Log.e("inside", "1");
              header_cardview.setVisibility(View.VISIBLE);
          } else {
              Log.e("inside", "2");
              header_cardview.setVisibility(View.GONE);
          }
          Log.e("size", "" + jsonArray.length());
          // module 1 is shown by the header card, not in the grid
          for (int i = 0; i < jsonArray.length(); i++) {
              // Entries are compared as text, so both the number 1 and the string "1" are skipped.
              // Every other entry must parse as an int, or the exception ends the loop and keeps
              // only the tiles added so far.
              if (!jsonArray.get(i).toString().equals("1")) {
                  item = Integer.parseInt(jsonArray.get(i).toString());
                  ids.add(item);
                  set_titles_values(item);
                  set_images_array(item);
              }
          }
          // An empty array hides the header and leaves the grid empty, so a warning of type 1 is
          // shown instead.
          if (jsonArray.length() == 0) {
              warning.show(getResources().getString(R.string.custom_warning_message),getString(R.string.no_data_description), 1);
          }
      }
      catch (Exception e){
          e.printStackTrace();
      }
      // Runs even after a parse failure, so the grid redraws with whatever entries were appended.
      adapterViewAndroid.notifyDataSetChanged();
  }
  /**
   * Turns a dashboard code, not a server id, into an activity launch; codes outside 1 to 10 start
   * nothing. Every branch uses the same slide transition, and codes 4, 6, 7 and 8 all open
   * course_select, told apart by the value of the intent extra.
   */
  public void start_intent(Integer item){
      String lastitem= getString(R.string.news);
      switch (item){
          case 1:
              Intent newsIntent= new Intent(getActivity(),news.class);
              newsIntent.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
              startActivity(newsIntent);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 2:
              Intent mailbox= new Intent(getActivity(),mailbox_2.class);
              mailbox.putExtra("uid",uid);
              mailbox.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
              startActivity(mailbox);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 3:
              Intent eventsIntent= new Intent(getActivity(),event_calender.class);
              eventsIntent.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
              startActivity(eventsIntent);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 4:
              Intent studentsIntent= new Intent(getActivity(), course_select.class);
              studentsIntent.putExtra("intent","student_list");
              studentsIntent.putExtra("uid",uid);
              // Only the students flow also passes userType and a module tag.
              studentsIntent.putExtra("userType",user_type);
              studentsIntent.putExtra("module","mainactivity_students");
              startActivity(studentsIntent);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 5:
              Intent teachersIntent= new Intent(getActivity(),teacher_list.class);
              teachersIntent.putExtra("uid",uid);
              teachersIntent.putExtra("INTENT_ADMIN_MODULE","INTENT_ADMIN_MODULE");
              startActivity(teachersIntent);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 6:
              Intent examsIntent= new Intent(getActivity(), course_select.class);
              examsIntent.putExtra("uid",uid);
              examsIntent.putExtra("intent","exams");
              startActivity(examsIntent);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 7:
              Intent attendanceIntent= new Intent(getActivity(), course_select.class);
              // The attendance and timetable launches carry no uid.
              attendanceIntent.putExtra("intent","attendance_admin");
              startActivity(attendanceIntent);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 8:
              Intent timetableIntent= new Intent(getActivity(), course_select.class);
              timetableIntent.putExtra("intent","timetable");
              startActivity(timetableIntent);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 9:
              Intent downloadsIntent= new Intent(getActivity(), downloads.class);
              downloadsIntent.putExtra("uid",uid);
              downloadsIntent.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
              startActivity(downloadsIntent);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;
          case 10:
              Intent comment= new Intent(getActivity(), CommentsScreen.class);
              comment.putExtra("uid",uid);
              comment.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
              startActivity(comment);
              getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
              break;

      }
  }

  /**
   * Turns a server module id into grid labels and records each label's dashboard code. For
   * example, server id 4 adds the complaint label mapped to code 10, and server id 14 adds
   * downloads mapped to 9. Ids with no case add nothing here or in set_images_array, so the two
   * lists stay the same length.
   */
  void set_titles_values(int item){
      switch (item) {
          // Id 1 adds three labels at once, matching the three icons set_images_array adds for it.
          case 1:
                  titles.add(getResources().getString(R.string.news));
                  titles.add(getResources().getString(R.string.mailbox));
                  titles.add(getResources().getString(R.string.events));
              modules.put(getResources().getString(R.string.news),1);
              modules.put(getResources().getString(R.string.mailbox),2);
              modules.put(getResources().getString(R.string.events),3);
              break;
          case 2:
                 titles.add(getResources().getString(R.string.students_corrected));
              modules.put(getResources().getString(R.string.students_corrected),4);
              break;
          case 3:
                  titles.add(getResources().getString(R.string.teachers));
              modules.put(getResources().getString(R.string.teachers),5);
              break;
          case 4:
                  titles.add(getResources().getString(R.string.complaint));
              modules.put(getResources().getString(R.string.complaint),10);
              break;
          case 5:
                  titles.add(getResources().getString(R.string.exam));
              modules.put(getResources().getString(R.string.exam),6);
              break;
          case 6:
                  titles.add(getResources().getString(R.string.attendance));
              modules.put(getResources().getString(R.string.attendance),7);
              break;
          case 7:
                  titles.add(getResources().getString(R.string.timetable));
              modules.put(getResources().getString(R.string.timetable),8);
              break;
          case 14:
                  titles.add(getResources().getString(R.string.downloads));
              modules.put(getResources().getString(R.string.downloads),9);
              break;
      }

  }

  /**
   * Must match set_titles_values case for case, appending one icon per label in the same order.
   */
  void set_images_array(int item){
      switch (item) {
          case 1:
              images_dashboard.add(R.drawable.thom_ic_newspaper);
              images_dashboard.add(R.drawable.thom_ic_mailbox);
              images_dashboard.add(R.drawable.thom_ic_event);
              break;
          case 2:
              images_dashboard.add(R.drawable.thom_ic_students);
              break;
          case 3:
              images_dashboard.add(R.drawable.thom_ic_teachers);
              break;
          case 4:
              images_dashboard.add(R.drawable.thom_ic_customer_problem);
              break;
          case 5:
              images_dashboard.add(R.drawable.thom_ic_exam);
              break;
          case 6:
              images_dashboard.add(R.drawable.thom_ic_user);
              break;
          case 7:
              images_dashboard.add(R.drawable.thom_ic_wall_calendar_with_lines);
              break;
          case 14:
              images_dashboard.add(R.drawable.thom_ic_download);
              break;
      }
  }
    @Override
    public void retry() {
        warning.remove();
        get_data_dashboard_server();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_news:
                Intent newsIntent = new Intent(getActivity(), news.class);
                newsIntent.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(newsIntent);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_mailbax:
                Intent mailbox = new Intent(getActivity(), mailbox_2.class);
                mailbox.putExtra("uid", uid);
                mailbox.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(mailbox);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_events:
                Intent eventsIntent = new Intent(getActivity(), event_calender.class);
                eventsIntent.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(eventsIntent);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
        }
    }
}
