/*
 * Shows a form that creates a new collector record or edits an existing one, and sends it to the
 * server. onCreate reads the auth key from shared preferences and the user id and type from local
 * SQLite, then reads SELECTED_ID and INTENT from the extras. A non-null SELECTED_ID switches
 * submit, the file button and the upload into edit mode. Volley POSTs fill the category spinner
 * and, when editing, the saved values; a file picker chooses the passport file. On submit the
 * field values are copied into activity fields, which the inner AsyncTask reads when it builds a
 * multipart POST on a worker thread. On the main thread it then either shows per-field server
 * errors and scrolls to them, or closes the screen.
 */
package collectors;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import upload_documents.androidmulitpartentity;
import support.AppConstants;

public class AddCollector extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private CardView collector_CreateCollector;
    /**
     * INTENT starts as an empty string so the equals check in onCreate runs without failing when
     * the activity is launched with no extras at all; it then takes the add branch.
     */
    private String uid,INTENT = "",success_MSG,auth_key,user_type,VIEW_INTENT;
    private Spinner collector_Category;
    private ArrayAdapter collector_Category_Adaptor;
    /**
     * One progress dialog is shared by the category, details and remove requests, and each of
     * their listeners dismisses it. When editing, both startup requests show it, and the first
     * response to arrive dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * Parallel lists that setcategory fills in step: the name at index i belongs to the ID at
     * index i. Index 0 is always the default placeholder, whose ID is an empty string.
     */
    private ArrayList<String> collector_Category_Values = new ArrayList<String>();
    private ArrayList<String> collector_Category_ID = new ArrayList<String>();
    /**
     * The two selected_category fields are kept current by onItemSelected and set to null by
     * onNothingSelected. selected_category_id is the value that is uploaded as
     * Collector[category].
     */
    private String selected_category = "";
    private String selected_category_id = "";
    /**
     * Category ID taken from the saved record while editing, so the category response can select
     * it even if the list was still empty when the details arrived.
     */
    private String pending_category = "";
    /**
     * Codes sent as Collector[sex]; a saved "sex" value that equals SEX_MALE checks the male
     * button, and any other value checks the female one.
     */
    private static final String SEX_MALE = "M";
    private static final String SEX_FEMALE = "F";
    private JSONArray JSON_Category;
    private EditText collector_FName;
    private EditText collector_MName;
    private EditText collector_LName;
    private RadioButton collector_SexMale;
    private RadioButton collector_SexFemale;
    RadioGroup radioGrp_Sex;
    private EditText collector_Phone;
    private EditText collector_Occupation;
    private EditText collector_Age;
    private EditText collector_Address;
    private TextView collector_Passport_FileName;
    private TextView collector_Passport_ChooseFile;
    /**
     * Set only by the radio-group listener, so it stays empty (and is uploaded empty) until a
     * button is checked, either by the user or by getUpdateDetails.
     */
    private String sex_Selected = "";
    /**
     * Assigned from removeFile's return value and also set inside the remove response handler.
     */
    private boolean file_remove_status = false;
    private String passport_File_Name;
    private TextView collector_Create_Update;
    private TextView error_Category;
    private TextView error_FName;
    private TextView error_LName;
    private TextView error_Sex;
    private TextView error_Phone;
    private TextView error_Age;
    private TextView error_Address;
    private TextView error_Passport;
    private String FName_selected;
    private String MName_Selected;
    private String LName_Selected;
    private String collector_phone_Selected;
    private String occupation_Selected;
    private String collector_Age_Selected;
    private String collector_Address_Selected;
    private ScrollView collectorAddEdit_View;
    /**
     * Passport value from the saved record; an empty string or the text "null" both mean no file
     * is stored. A successful remove resets it to "", which makes the file button open the picker
     * again.
     */
    private String previous_file = "";
    /**
     * Scroll offsets collected for each field error in onPostExecute; focus_ErrorView sorts them
     * and scrolls to the smallest.
     */
    private ArrayList<Integer> errorViewArray = new ArrayList<Integer>();
    /**
     * SELECTED_ID comes from the launching intent. Being non-null is what every edit-mode branch
     * tests, not INTENT.
     */
    private String SELECTED_ID,prev_File_Location,prev_File;
    sendFormData sendFormData_Obj;
    /**
     * Created together with the activity; its updateAdapter method is called after a successful
     * save.
     */
    public CollectorsListAdapter obj_Adapter = new CollectorsListAdapter();
    /**
     * Picker settings built once in onCreate and reused for every FilePickerDialog opened from the
     * file button.
     */
    private DialogProperties properties;
    /**
     * File chosen in the picker. Submit reads its path when the label shows a file name that is
     * not the saved server value.
     */
    private File filePath;
    private Uri fileuri;
    /**
     * Whole megabytes from convertToMB, logged only; fileType holds the name part after the first
     * dot.
     */
    private long fileSize;
    private String fileType;
    /**
     * Becomes "REMOVE_UPDATE" after the server confirms a passport removal; update_Collector_Data
     * checks it when deciding which path to upload.
     */
    private String flag_File ="";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the session language, makes it the JVM default, then applies it to
     * resources. API 24 and later get a new configuration context; older versions mutate the
     * existing Resources and return the same context.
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
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // createConfigurationContext returns a separate context, and only that returned context
        // carries the new locale.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // updateConfiguration changes the shared Resources object in place, so the unchanged
        // context that is returned already reflects the locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_collector);
        dialog = new ProgressDialog(this);
        // Mode 0 is MODE_PRIVATE; a missing AUTH_KEY gives an empty string, which is still sent as
        // the Authorization-Key header.
        SharedPreferences session = this.getSharedPreferences("SHARE_KEY",0);
        auth_key = session.getString("AUTH_KEY","");
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        // The database is closed straight after the one read; only the copied uid and user_type
        // are kept.
        db.close();
        Bundle getBundle = this.getIntent().getExtras();
        if(getBundle!= null){
            SELECTED_ID = getBundle.getString("SELECTED_ID");
            INTENT = getBundle.getString("INTENT");
            VIEW_INTENT = getBundle.getString("VIEW_INTENT");
        }

        // The picker allows a single file only. It is rooted and starts at /mnt, and extensions
        // set to null applies no type filter.
        properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/mnt");
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = null;

        initialise();
        // Both requests are asynchronous and can finish in either order. If the details arrive
        // first, the category list is still empty, so the category response later selects the
        // saved ID through pending_category.
        if(INTENT.equals("EDIT_COLLECTOR")){
            setcategory();
            getUpdateDetails();
            collector_Create_Update.setText(getResources().getString(R.string.update));
        } else {
            collector_Passport_ChooseFile.setText(getResources().getString(R.string.choose_file));
            setcategory();
        }
    }

    private void initialise() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.collector_add));

        collectorAddEdit_View = (ScrollView)findViewById(R.id.collectorEdit_ScrollView);
        collector_Category = (Spinner)findViewById(R.id.spinner_Collector_Category);
        collector_FName = (EditText)findViewById(R.id.collector_FirstName);
        collector_MName = (EditText)findViewById(R.id.collector_MiddleName);
        collector_LName = (EditText)findViewById(R.id.collector_LastName);
        collector_SexMale = (RadioButton)findViewById(R.id.collector_Sex_Male);
        collector_SexFemale = (RadioButton)findViewById(R.id.collector_Sex_Female);
        collector_Phone = (EditText)findViewById(R.id.collector_Phone);
        collector_Occupation = (EditText)findViewById(R.id.collector_Occupation);
        collector_Age = (EditText)findViewById(R.id.collector_Age);
        collector_Address = (EditText)findViewById(R.id.collector_Address);
        collector_Passport_FileName = (TextView)findViewById(R.id.collector_Proof);
        collector_Passport_ChooseFile = (TextView)findViewById(R.id.collector_Proof_ChooseFile);
        collector_CreateCollector = (CardView)findViewById(R.id.collector_Create);
        collector_Create_Update = (TextView)findViewById(R.id.collector_Create_Update);
        radioGrp_Sex = (RadioGroup)findViewById(R.id.collector_Sex_RadioGrp);
        // Maps the checked button's id to the sex code. An id matching neither case leaves
        // sex_Selected unchanged. The listener also fires when getUpdateDetails checks a button in
        // code.
        radioGrp_Sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.collector_Sex_Male:
                        sex_Selected = SEX_MALE;
                        break;
                    case R.id.collector_Sex_Female:
                        sex_Selected = SEX_FEMALE;
                        break;
                }
            }
        });

        error_Category = (TextView)findViewById(R.id.error_Collector_Category);
        error_FName = (TextView)findViewById(R.id.error_Collector_FirstName);
        error_LName = (TextView)findViewById(R.id.error_Collector_LastName);
        error_Sex = (TextView)findViewById(R.id.error_Collector_Sex);
        error_Phone = (TextView)findViewById(R.id.error_Collector_Phone);
        error_Age = (TextView)findViewById(R.id.error_Collector_Age);
        error_Address = (TextView)findViewById(R.id.error_Collector_Address);
        error_Passport = (TextView)findViewById(R.id.error_Collector_Proof);

        // Three cases. In edit mode with a stored passport (previous_file neither "" nor "null"),
        // the button asks whether to remove the file on the server and does not open the picker.
        // In edit mode without a stored file, and in add mode, it hides the passport error and
        // opens the picker.
        collector_Passport_ChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SELECTED_ID != null) {
                    if(!previous_file.equals("")) {
                        // The text "null" is what org.json's getString gives for a JSON null, so
                        // it is treated like an empty value.
                        if(!previous_file.equals("null")) {
                            AlertDialog alertDialog = new AlertDialog.Builder(AddCollector.this).create();
                            alertDialog.setTitle(getResources().getString(R.string.collector_passport_remove_alert_title));
                            alertDialog.setMessage(getResources().getString(R.string.collector_passport_remove_alert));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // removeFile only queues the request; the label and flag
                                    // changes that follow a removal happen later in its response
                                    // listener.
                                    file_remove_status = removeFile();
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            error_Passport.setVisibility(View.GONE);
                            FilePickerDialog dialog = new FilePickerDialog(AddCollector.this,properties,R.style.DialogThemeNew);
                            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                                @Override
                                public void onSelectedFilePaths(String[] files) {
                                    // The picker may return an empty array, and nothing changes
                                    // then. Otherwise only the first path is used and its name
                                    // goes into the label, which submit later reads to decide
                                    // whether a file was chosen.
                                    if(files.length != 0) {
                                        String files1 = files[0];
                                        filePath = new File(files1);
                                        long length = filePath.length();
                                        fileSize = convertToMB(length);
                                        Log.d("fileSize", String.valueOf(fileSize));
                                        Log.d("fileName", filePath.getName());
                                        String nameSplit[] = filePath.getName().split("\\.");
                                        // Splits on a literal dot and keeps the second piece:
                                        // "photo.jpg" gives "jpg", and a name with no dot gives
                                        // "".
                                        fileType = nameSplit.length > 1 ? nameSplit[1] : "";
                                        Log.d("fileType", fileType);
                                        collector_Passport_FileName.setText(filePath.getName());
                                        fileuri = Uri.fromFile(filePath);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        error_Passport.setVisibility(View.GONE);
                        FilePickerDialog dialog = new FilePickerDialog(AddCollector.this,properties,R.style.DialogThemeNew);
                        dialog.setDialogSelectionListener(new DialogSelectionListener() {
                            @Override
                            public void onSelectedFilePaths(String[] files) {
                                // Same handling as the branch above, without recording fileType or
                                // fileuri.
                                if(files.length != 0) {
                                    String files1 = files[0];
                                    filePath = new File(files1);
                                    long length = filePath.length();
                                    fileSize = convertToMB(length);
                                    Log.d("fileSize", String.valueOf(fileSize));
                                    Log.d("fileName", filePath.getName());
                                    String nameSplit[] = filePath.getName().split("\\.");
                                    collector_Passport_FileName.setText(filePath.getName());
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    error_Passport.setVisibility(View.GONE);
                    FilePickerDialog dialog = new FilePickerDialog(AddCollector.this,properties,R.style.DialogThemeNew);
                    dialog.setDialogSelectionListener(new DialogSelectionListener() {
                        @Override
                        public void onSelectedFilePaths(String[] files) {
                            if(files.length != 0) {
                                String files1 = files[0];
                                filePath = new File(files1);
                                long length = filePath.length();
                                fileSize = convertToMB(length);
                                Log.d("fileSize", String.valueOf(fileSize));
                                Log.d("fileName", filePath.getName());
                                String nameSplit[] = filePath.getName().split("\\.");
                                collector_Passport_FileName.setText(filePath.getName());
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Clears the old error labels, then takes one of two paths. Edit mode goes through
        // update_Collector_Data. Add mode copies every field into the activity's fields, which the
        // AsyncTask reads when it builds the request.
        collector_CreateCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearErr_Msg();
                if(SELECTED_ID != null) {
                    update_Collector_Data();
                } else {
                    FName_selected = collector_FName.getText().toString();
                    MName_Selected = collector_MName.getText().toString();
                    LName_Selected = collector_LName.getText().toString();
                    collector_phone_Selected = collector_Phone.getText().toString();
                    occupation_Selected = collector_Occupation.getText().toString();
                    collector_Age_Selected = collector_Age.getText().toString();
                    collector_Address_Selected = collector_Address.getText().toString();
                    passport_File_Name = collector_Passport_FileName.getText().toString();
                    // The label still holding the localized "no file chosen" text means no file
                    // was picked, so an empty path is given and an empty passport part is sent.
                    if(passport_File_Name.equals(getResources().getString(R.string.no_file_chosen))) {
                        passport_File_Name = "";
                        sendFormData_Obj = new sendFormData(AddCollector.this, passport_File_Name, appconfig.api_url,uid,auth_key,user_type);
                    } else {
                        // Otherwise the label holds a picked name, and the path comes from
                        // filePath as set in the picker callback.
                        fileuri = Uri.fromFile(filePath);
                        passport_File_Name = fileuri.toString();
                        String path = fileuri.getPath();
                        sendFormData_Obj = new sendFormData(AddCollector.this, path, appconfig.api_url,uid,auth_key,user_type);

                    }
                    // AsyncTask.execute runs onPreExecute now, UploadFile on a worker thread, and
                    // onPostExecute back on the main thread.
                    sendFormData_Obj.execute();
                }
            }
        });
        // Starts the form at the top.
        collectorAddEdit_View.scrollTo(0,0);
    }

    /**
     * Loads the category list. The JSON "category" array is appended to the two parallel lists
     * after the placeholder. For example, [{"id":"3","name":"Bank"}] gives names [default, "Bank"]
     * and IDs ["", "3"], so picking "Bank" makes selected_category_id "3".
     */
    private void setcategory() {
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final StringRequest searchCollector = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    //Category array creation of names
                    collector_Category_Values.add(getString(R.string.Category_Default));
                    // The placeholder's empty ID keeps both lists aligned by index, and choosing
                    // it uploads an empty category.
                    collector_Category_ID.add("");
                    JSON_Category = jsonObject.getJSONArray("category");
                    for (int index = 0; index < JSON_Category.length(); index++) {
                        collector_Category_Values.add(JSON_Category.getJSONObject(index).getString("name"));
                        collector_Category_ID.add(JSON_Category.getJSONObject(index).getString("id"));
                    }
                } catch (Exception e) {
                }
                // The adapter is built even if parsing failed; the lists then keep whatever was
                // added before the failure.
                collector_Category_Adaptor = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, collector_Category_Values);
                collector_Category.setAdapter(collector_Category_Adaptor);
                // Applies a saved category that arrived first. With no saved category,
                // pending_category is "" and matches the placeholder at index 0.
                if (collector_Category_ID.contains(pending_category)) {
                    collector_Category.setSelection(collector_Category_ID.indexOf(pending_category));
                }
                // The listener is attached only after the adapter and the initial selection are
                // set.
                collector_Category.setOnItemSelectedListener(AddCollector.this);
                try {
                    collector_Category_Adaptor.notifyDataSetChanged();
                } catch (NullPointerException e) {

                }
                Log.e("Spinner Data", selected_category + " and " + selected_category_id);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Sent as form fields in the POST body: tag, uid and a level of "7".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("tag", "collectors");
                params.put("uid", uid);
                params.put("level", "7");
                return params;
            }

            // Every request in this screen passes the stored auth key in an Authorization-Key
            // header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(searchCollector);
    }

    /**
     * Fetches the saved record for SELECTED_ID (sent with is_update "1") and fills the form from
     * "form_values". That value is read with getString and parsed again, so it works whether the
     * server sends a nested object or a JSON-encoded string.
     */
    private void getUpdateDetails() {
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final StringRequest UpdateDetails = new StringRequest(Request.Method.POST,appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    dialog.dismiss();
                    Log.e("update_details",response);
                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.has("form_values")){
                        JSONObject form_values_obj = new JSONObject(jsonObject.getString("form_values"));
                        if(form_values_obj.has("category")){
                            // Kept for setcategory in case the category list has not loaded yet.
                            pending_category = form_values_obj.getString("category");
                            collector_Category.setSelection(collector_Category_ID.indexOf(form_values_obj.getString("category")));
                            Log.e("Category ID Data : ",""+collector_Category_ID.indexOf(form_values_obj.getString("category")));
                        }
                        if(form_values_obj.has("first_name")){
                            collector_FName.setText(form_values_obj.getString("first_name"));
                        }
                        if(form_values_obj.has("middle_name")) {
                            collector_MName.setText(form_values_obj.getString("middle_name"));
                        }
                        if(form_values_obj.has("last_name")) {
                            collector_LName.setText(form_values_obj.getString("last_name"));
                        }
                        // Only the code for male checks the male button; any other value,
                        // including an empty one, checks female. Checking either button fires the
                        // group listener, which sets sex_Selected.
                        if(form_values_obj.has("sex")) {
                            if (form_values_obj.getString("sex").equals(SEX_MALE))
                                collector_SexMale.setChecked(true);
                            else
                                collector_SexFemale.setChecked(true);
                        }
                        if(form_values_obj.has("phone")) {
                            collector_Phone.setText(form_values_obj.getString("phone"));
                        }
                        if(form_values_obj.has("occupation")) {
                            collector_Occupation.setText(form_values_obj.getString("occupation"));
                        }
                        if(form_values_obj.has("age")) {
                            collector_Age.setText(form_values_obj.getString("age"));
                        }
                        if(form_values_obj.has("address")) {
                            collector_Address.setText(form_values_obj.getString("address"));
                        }
                        // A stored passport is shown by its server value, and the button changes
                        // to remove. prev_File_Location keeps the same value so
                        // update_Collector_Data can tell that the label is unchanged.
                        if(form_values_obj.has("passport")) {
                            previous_file = form_values_obj.getString("passport");
                            Log.e("previous File : ",""+previous_file);
                            if (!previous_file.equals("null") && !previous_file.equals("")) {
                                collector_Passport_FileName.setText(form_values_obj.getString("passport"));
                                collector_Passport_ChooseFile.setText(getResources().getString(R.string.remove));
                                prev_File_Location = form_values_obj.getString("passport");
                            } else {
                                collector_Passport_FileName.setText(getResources().getString(R.string.no_file_chosen));
                                collector_Passport_ChooseFile.setText(getResources().getString(R.string.choose_file));
                            }
                        }
                    } else if(jsonObject.has("error")){
                        Toast.makeText(getApplicationContext(),jsonObject.getString("error_msg"),Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("flag_update_create_error_success", true);
                        onBackPressed();
                        finish();
                        overridePendingTransition(R.anim.in, R.anim.out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> collector_Update_Details_Map = new HashMap<String, String>();
                collector_Update_Details_Map.put("tag", "collectors");
                collector_Update_Details_Map.put("uid", uid);
                collector_Update_Details_Map.put("level", "7");
                collector_Update_Details_Map.put("id",SELECTED_ID);
                collector_Update_Details_Map.put("is_update","1");
                return collector_Update_Details_Map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Timeout is AppConstants.RETRY_TIME with zero retries, so a POST that times out is not
        // sent again.
        UpdateDetails.setRetryPolicy(new DefaultRetryPolicy(AppConstants.RETRY_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(UpdateDetails);
    }

    /**
     * Two integer divisions by 1024 truncate toward zero. 5,242,880 bytes gives 5120 KB and then 5
     * MB, while 1,048,575 bytes gives 1023 KB and then 0.
     */
    public static long convertToMB(long bytes){
        long kilobytes = bytes / 1024;
        long files_size_mb = kilobytes / 1024;
        return files_size_mb;
    }

    /**
     * Asks the server to delete the stored passport of SELECTED_ID by sending level "8". On a
     * "success" status it clears previous_file and passport_File_Name, resets both labels and sets
     * flag_File. It returns file_remove_status as it stands when the request is queued.
     */
    private boolean removeFile() {
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final StringRequest removeContent = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    Log.e("remove", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A "status" other than "success" only shows a toast. A response without
                    // "status" but with "error" shows error_msg and leaves the screen.
                    if(jsonObject.has("status")){
                        if (jsonObject.getString("status").equals("success")) {
                            file_remove_status = true;
                            previous_file = "";
                            collector_Passport_ChooseFile.setText(getString(R.string.choose_file));
                            collector_Passport_FileName.setText(getString(R.string.no_file_chosen));
                            passport_File_Name = null;
                            flag_File = "REMOVE_UPDATE";
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
                            file_remove_status = false;
                        }
                    } else if(jsonObject.has("error")){
                        Toast.makeText(getApplicationContext(),jsonObject.getString("error_msg"),Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("flag_update_create_error_success", true);
                        onBackPressed();
                        finish();
                        overridePendingTransition(R.anim.in, R.anim.out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> removeContent_Map = new HashMap<String, String>();
                removeContent_Map.put("tag", "collectors");
                removeContent_Map.put("uid", uid);
                removeContent_Map.put("level", "8");
                removeContent_Map.put("id",SELECTED_ID);
                return removeContent_Map;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        removeContent.setRetryPolicy(new DefaultRetryPolicy(AppConstants.RETRY_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(removeContent);
        return file_remove_status;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if(parent == collector_Category) {
                error_Category.setVisibility(View.GONE);
                selected_category = collector_Category.getItemAtPosition(position).toString();
                selected_category_id = collector_Category_ID.get(collector_Category.getSelectedItemPosition());
            }
        } catch (Exception e) {
            Log.e("exception","spinner exceptn"+e.toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        selected_category_id = null;
        selected_category = null;
    }

    /**
     * Hides every field error before a new submit, so only errors from the latest server response
     * are shown.
     */
    private void clearErr_Msg()
    {
        error_Category.setText("");
        error_Category.setVisibility(View.GONE);
        error_FName.setText("");
        error_FName.setVisibility(View.GONE);
        error_LName.setText("");
        error_LName.setVisibility(View.GONE);
        error_Sex.setText("");
        error_Sex.setVisibility(View.GONE);
        error_Phone.setText("");
        error_Phone.setVisibility(View.GONE);
        error_Age.setText("");
        error_Age.setVisibility(View.GONE);
        error_Address.setText("");
        error_Address.setVisibility(View.GONE);
        error_Passport.setText("");
        error_Passport.setVisibility(View.GONE);
    }

    /**
     * In edit mode the path passed to the upload depends on the label. The no-file text gives an
     * empty path. A label equal to the saved server value, with no removal recorded in flag_File,
     * passes that value as both the path and prev_File. Any other label sends the picked file's
     * path.
     */
    private void update_Collector_Data()
    {
        FName_selected = collector_FName.getText().toString();
        MName_Selected = collector_MName.getText().toString();
        LName_Selected = collector_LName.getText().toString();
        collector_phone_Selected = collector_Phone.getText().toString();
        occupation_Selected = collector_Occupation.getText().toString();
        collector_Age_Selected = collector_Age.getText().toString();
        collector_Address_Selected = collector_Address.getText().toString();
        passport_File_Name = collector_Passport_FileName.getText().toString();

        if(passport_File_Name.equals(getResources().getString(R.string.no_file_chosen))) {
            passport_File_Name = "";
            sendFormData_Obj = new sendFormData(AddCollector.this, passport_File_Name, appconfig.api_url,uid,auth_key,user_type,SELECTED_ID);
        } else {
            // For example, with saved passport "a.jpg" left unchanged, both strings are "a.jpg",
            // so UploadFile sees them match and sends an empty passport part instead of a file.
            if(passport_File_Name.equals(prev_File_Location)) {
                if(flag_File == "")
                    sendFormData_Obj = new sendFormData(AddCollector.this, passport_File_Name, appconfig.api_url,uid,auth_key,user_type,SELECTED_ID,prev_File_Location);
                else
                    sendFormData_Obj = new sendFormData(AddCollector.this, filePath.getPath(), appconfig.api_url,uid,auth_key,user_type,SELECTED_ID);
            } else {
                sendFormData_Obj = new sendFormData(AddCollector.this, filePath.getPath(), appconfig.api_url,uid,auth_key,user_type,SELECTED_ID);
            }
        }
        // Same AsyncTask path as add mode, but with id set, so UploadFile also adds the id and
        // is_update parts.
        sendFormData_Obj.execute();
    }

    private final void focus_ErrorView()
    {
        // Posted to the scroll view's queue so it runs after the error labels just made visible
        // have been laid out. It sorts the offsets ascending and scrolls to the first one.
        collectorAddEdit_View.post(new Runnable() {
            @Override
            public void run() {
                Collections.sort(errorViewArray);
                collectorAddEdit_View.scrollTo(0,errorViewArray.get(0));
            }
        });
    }

    /**
     * Inner, non-static task, so UploadFile reads the activity's field values and the category ID
     * straight from the outer instance. The three constructors give add mode (no id), edit mode
     * (id), and edit mode keeping the saved file (id plus prev_File). Its own dialog field hides
     * the activity's dialog.
     */
    public class sendFormData extends AsyncTask<Void, Integer, String> {
        ProgressDialog dialog;
        Activity activity;
        String api;
        /**
         * A string path, not the activity's File field of the same name; an empty string means no
         * passport file.
         */
        private String filePath = null;
        String id,uid,auth_key,user_type,prev_File;
        long totalSize = 0;
        public sendFormData(Activity activity,String filePath, String api,String uid,String auth_key,String user_type) {
            this.activity = activity;
            this.api = api;
            this.filePath = filePath;
            totalSize = 0;
            this.uid = uid;
            this.auth_key = auth_key;
            this.user_type = user_type;
            dialog = new ProgressDialog(activity);
        }

        public sendFormData(Activity activity,String filePath, String api,String uid,String auth_key,String user_type,String id) {
            this.activity = activity;
            this.api = api;
            this.filePath = filePath;
            totalSize = 0;
            this.uid = uid;
            this.auth_key = auth_key;
            this.user_type = user_type;
            this.id = id;
            dialog = new ProgressDialog(activity);
        }

        public sendFormData(Activity activity,String filePath, String api,String uid,String auth_key,String user_type,String id, String prev_File) {
            this.activity = activity;
            this.api = api;
            this.filePath = filePath;
            totalSize = 0;
            this.uid = uid;
            this.auth_key = auth_key;
            this.user_type = user_type;
            this.id = id;
            this.prev_File = prev_File;
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected String doInBackground(Void... params) {
            return UploadFile();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.loading));
            dialog.setCanceledOnTouchOutside(false);dialog.show();
        }

        @SuppressWarnings("deprecation")
        private String UploadFile() {
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(api);
            httpPost.addHeader("Authorization-Key", auth_key);
            try {
                androidmulitpartentity entity = new androidmulitpartentity(new androidmulitpartentity.ProgressListener() {
                    @Override
                    public void transerred(long num) {
                    }
                });
                // Tested on the outer SELECTED_ID, while the value sent is this task's own id.
                if(SELECTED_ID != null) {
                    entity.addPart("id",new StringBody(id, ContentType.TEXT_PLAIN));
                    entity.addPart("is_update",new StringBody("1"));
                }
                entity.addPart("tag",new StringBody("collectors"));
                entity.addPart("uid",new StringBody(uid, ContentType.TEXT_PLAIN));
                entity.addPart("level",new StringBody("7"));

                // Every value below is a StringBody built from a field set on the main thread
                // before execute.
                entity.addPart("Collector[category]",new StringBody(selected_category_id, ContentType.TEXT_PLAIN));
                entity.addPart("Collector[first_name]", new StringBody(FName_selected, ContentType.TEXT_PLAIN));
                entity.addPart("Collector[middle_name]", new StringBody(MName_Selected, ContentType.TEXT_PLAIN));
                entity.addPart("Collector[last_name]", new StringBody(LName_Selected, ContentType.TEXT_PLAIN));
                entity.addPart("Collector[sex]", new StringBody(sex_Selected, ContentType.TEXT_PLAIN));
                entity.addPart("Collector[phone]", new StringBody(collector_phone_Selected, ContentType.TEXT_PLAIN));
                entity.addPart("Collector[occupation]", new StringBody(occupation_Selected, ContentType.TEXT_PLAIN));
                entity.addPart("Collector[age]", new StringBody(collector_Age_Selected, ContentType.TEXT_PLAIN));
                entity.addPart("Collector[address]", new StringBody(collector_Address_Selected, ContentType.TEXT_PLAIN));
                // Three passport cases: an empty path sends an empty text part, a path equal to
                // prev_File sends an empty text part, and any other path uploads the local file.
                if(filePath.equals(""))
                    entity.addPart("Collector[passport]", new StringBody(filePath, ContentType.TEXT_PLAIN));
                else {
                    // A path equal to prev_File is the saved server value, not a local file path,
                    // so no file part is built from it.
                    if(filePath.equals(prev_File)) {
                        filePath = "";
                        entity.addPart("Collector[passport]", new StringBody(filePath, ContentType.TEXT_PLAIN));
                    } else {
                        File sourceFile = new File(filePath);
                        FileBody fileBody = new FileBody(sourceFile);
                        entity.addPart("Collector[passport]", fileBody);
                    }
                }
                totalSize = entity.getContentLength();
                httpPost.setEntity(entity);
                Log.e("entity",filePath);
                // The call blocks until the response arrives; this is acceptable only because it
                // runs inside doInBackground.
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                Log.e("response Code = ",""+statusCode);
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseString = null;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            Log.e("server", "Response from server: " + result);
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("error")) {
                    String errors_data = jsonObject.getString("errors");
                    JSONObject errors_obj = new JSONObject(errors_data);
                    if(errors_obj.has("category")) {
                        JSONArray jsonArray = errors_obj.getJSONArray("category");
                        String error = jsonArray.get(0).toString();
                        error_Category.setText(error);
                        error_Category.setVisibility(View.VISIBLE);
                        // Each field that has an error adds its offset, so focus_ErrorView has at
                        // least one entry whenever one of these keys is present.
                        errorViewArray.add(collector_Category.getScrollY());
                    }
                if(errors_obj.has("first_name")) {
                        JSONArray jsonArray = errors_obj.getJSONArray("first_name");
                        String error = jsonArray.get(0).toString();
                        error_FName.setText(error);
                        error_FName.setVisibility(View.VISIBLE);
                        errorViewArray.add(collector_FName.getScrollY());
                    }
                if(errors_obj.has("last_name")) {
                        JSONArray jsonArray = errors_obj.getJSONArray("last_name");
                        String error = jsonArray.get(0).toString();
                        error_LName.setText(error);
                        error_LName.setVisibility(View.VISIBLE);
                        errorViewArray.add(collector_LName.getScrollY());
                    }
                if(errors_obj.has("sex")) {
                        JSONArray jsonArray = errors_obj.getJSONArray("sex");
                        String error = jsonArray.get(0).toString();
                        error_Sex.setText(error);
                        error_Sex.setVisibility(View.VISIBLE);
                        errorViewArray.add(radioGrp_Sex.getScrollY());
                    }
                if(errors_obj.has("phone")) {
                        JSONArray jsonArray = errors_obj.getJSONArray("phone");
                        String error = jsonArray.get(0).toString();
                        error_Phone.setText(error);
                        error_Phone.setVisibility(View.VISIBLE);
                        errorViewArray.add(collector_Phone.getScrollY());
                    }
                if(errors_obj.has("address")) {
                        JSONArray jsonArray = errors_obj.getJSONArray("address");
                        String error = jsonArray.get(0).toString();
                        error_Address.setText(error);
                        error_Address.setVisibility(View.VISIBLE);
                        errorViewArray.add(collector_Address.getScrollY());
                    }
                if(errors_obj.has("age")) {
                        JSONArray jsonArray = errors_obj.getJSONArray("age");
                        String error = jsonArray.get(0).toString();
                        error_Age.setText(error);
                        error_Age.setVisibility(View.VISIBLE);
                        errorViewArray.add(collector_Age.getScrollY());
                    }
                if(errors_obj.has("passport")) {
                        JSONArray jsonArray = errors_obj.getJSONArray("passport");
                        String error = jsonArray.get(0).toString();
                        error_Passport.setText(error);
                        error_Passport.setVisibility(View.VISIBLE);
                        errorViewArray.add(collector_Passport_FileName.getScrollY());
                    }
                    focus_ErrorView();
                } else if(jsonObject.has("error")){
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(),jsonObject.getString("error_msg"),Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    finish();
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (jsonObject.getString("status").equals("success")) {
                    dialog.dismiss();
                    if(SELECTED_ID != null){
                        success_MSG = "Updated";
                    } else {
                        success_MSG = "Added";
                    }
                    Toast.makeText(getApplicationContext(),"Collector "+success_MSG+" Succesfully",Toast.LENGTH_SHORT).show();
                    obj_Adapter.updateAdapter();
                    onBackPressed();
                    finish();
                    overridePendingTransition(R.anim.in, R.anim.out);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        }
    }
}
