/*
 * Lets a user pick one local file, describe it with a title, a category, a placeholder and, for
 * some placeholders, a course, batch and students, then post it as a new upload or as an edit of
 * an existing one when a SELECTED_ID extra is present. onCreate loads the auth key and user
 * details, and getSpinnerData then fills the spinner lists from the API. In edit mode that
 * response triggers getUpdateDetails, which preselects the spinners and records the server file in
 * previous_file. Choosing a course loads its batches through getBatches, and choosing a batch
 * loads students through getStudents for user type "3". The upload click validates the form and
 * calls sendFile, which runs either FileUploadTask, a multipart post with the file, or
 * sendFileToServer, which posts fields only while the earlier file is kept. After a successful
 * save, the next screen is chosen from whichever intent extra was set.
 */
package upload_documents;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.jaltetor.iqss.ManageUploadActivity;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;
import com.jaltetor.iqss.ViewUploads;

import data.FileUploadModel;

import fragments.downloads;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import multispinnerutil.KeyPairBoolData;
import multispinnerutil.MultiSpinnerSearch;
import multispinnerutil.SpinnerListener;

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
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Value of the Authorization-Key header sent by each request in this class, read once in
     * onCreate and empty when nothing is stored.
     */
    private String auth_key;
    /**
     * Intent extras. A non-null SELECTED_ID puts the screen in edit mode, and the first non-null
     * of the other three picks the screen opened on back navigation and after saving.
     */
    private String FILE_UPLOAD, MANAGE_UPLOAD , VIEW_INTENT, SELECTED_ID;
    private EditText titleEditText, descriptionEditText;
    private TextView fileNameTextView, chooseButton, messageTextView, error_view;
    private CardView upload_button;
    private ProgressDialog dialog;
    private String uid, user_type;
    /**
     * Set by the picker callback: the chosen file, its size in whole megabytes rounded down, and
     * the text after its last dot.
     */
    private File filePath;
    private String fileType;
    private long fileSize;
    private LinearLayout relative_batch, relative_course, relative_students, relative_description;
    private SpannableStringBuilder ssbuilder;
    /**
     * title and description are captured on the upload click. previous_file holds the server's
     * file name for an existing upload and is null in new mode or once the remove request
     * succeeds.
     */
    private String title, description = "", previous_file;
    /**
     * Raw arrays from the API responses; file_types_json is kept for the extension check on
     * upload.
     */
    private JSONArray category_json, placeholder_json, course_json, batch_json,students_json, file_types_json;
    /**
     * The name lists and the matching id lists below are kept parallel, so position i in a spinner
     * maps to index i in its id list.
     */
    ArrayList<String> category_list = new ArrayList<String>();
    ArrayList<String> file_types_list = new ArrayList<String>();
    ArrayList<String> placeholder_list = new ArrayList<String>();
    ArrayList<String> course_list = new ArrayList<String>();
    ArrayList<String> batch_list = new ArrayList<String>();
    /**
     * For category, course and batch, index 0 is a prompt entry whose id is "-1", and the uploads
     * turn "-1" into an empty field. Placeholder ids have no prompt entry.
     */
    ArrayList<String> category_id = new ArrayList<String>();
    ArrayList<String> placeholder_id = new ArrayList<String>();
    ArrayList<String> course_id = new ArrayList<String>();
    ArrayList<String> batch_id = new ArrayList<String>();
    ArrayAdapter category_adapter;
    ArrayAdapter course_adapter;
    ArrayAdapter placeholder_adapter;
    ArrayAdapter batch_adapter;
    int errorMessageColor = -1;
    /**
     * Set when the category, placeholder or course lists come back with no real entries. While
     * set, a new-file upload click does nothing.
     */
    private boolean no_data = false;
    /**
     * flag is true once the chosen file's extension matches a server file type. remove_status
     * records whether the last remove request succeeded.
     */
    boolean flag = false, remove_status;
    private Spinner categorySpinner, placeHolderSpinner, courseSpinner, batchSpinner;
    private MultiSpinnerSearch spinner_student;
    TextView error_title, error_category, error_placeholder, error_course, error_batch, error_student, error_description;
    private Uri fileuri;
    private ForegroundColorSpan fgcspan;
    private DialogProperties properties;
    private String selected_category, selected_placeHolder, selected_batch, selected_course;
    private String selected_course_id = "", selected_placeholder_id = "", selected_batch_id = "", selected_category_id = "";
    /**
     * Guards against starting a second save while one is in flight. It is set in sendFile and
     * cleared in the save response handlers.
     */
    boolean clicked = false;
    /**
     * Items shown in the multi-select student spinner, rebuilt on each student response.
     */
    final List<KeyPairBoolData> listArray0 = new ArrayList<>();
    /**
     * Ids of the selected students, sent as the list's toString form, e.g. "[12, 15]", or "[]"
     * when none are selected.
     */
    ArrayList<String> student_array = new ArrayList<>();
    /**
     * Batch id of the upload being edited, used to preselect that batch whenever a batch list
     * loads.
     */
    private String update_batch_id;
    /**
     * Student ids of the upload being edited, used to pre-tick students when the student list
     * arrives.
     */
    ArrayList<String> input_student_array = new ArrayList<>();

    /**
     * Swaps in a context whose resources use the stored language, before any layout is inflated or
     * string is read.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the session's language code, sets it as the JVM default, then applies
     * it with the API 24+ call or the older in-place update.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager manager = new SessionManager(context);
        String language = manager.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    /**
     * createConfigurationContext returns a new context and leaves the passed one unchanged, so the
     * returned context must be the one used as base.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Before API 24 the locale is written into the shared Resources configuration in place, so the
     * same context is returned.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Order matters: uid and user_type must be read before initialise, which branches on
     * user_type. The extras must also be read first, since SELECTED_ID decides the toolbar title
     * and the choose button label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_up_new);
        dialog = new ProgressDialog(this);
        // A missing key yields an empty string, which is then sent as the header value.
        SharedPreferences pref = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = pref.getString("AUTH_KEY", "");
        SQLiteHandler sqliteDb = new SQLiteHandler(this);
        HashMap<String, String> user_data = sqliteDb.getUserDetails();
        uid = user_data.get("uid");
        user_type = user_data.get("user_type");
        sqliteDb.close();
        // With no extras, all four extra fields stay null: new mode, and back navigation just
        // finishes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            FILE_UPLOAD = bundle.getString("FILE_UPLOAD");
            MANAGE_UPLOAD = bundle.getString("MANAGE_UPLOAD");
            SELECTED_ID = bundle.getString("SELECTED_ID");
            VIEW_INTENT = bundle.getString("VIEW_INTENT");
        }
        // Picker settings: a single file, files only, starting in the default directory, with no
        // extension filter. The type is checked after selection against the server's list instead.
        properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File(DialogConfigs.DEFAULT_DIR);
        properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
        properties.offset = new File(DialogConfigs.DEFAULT_DIR);
        properties.extensions = null;
        initialise();
        // The request is queued before the adapters are built. Volley delivers its response on the
        // main thread after onCreate returns, so the adapters exist by then.
        getSpinnerData();
        category_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, category_list);
        placeholder_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, placeholder_list);
        course_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, course_list);
        batch_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, batch_list);
        categorySpinner.setAdapter(category_adapter);
        placeHolderSpinner.setAdapter(placeholder_adapter);
        courseSpinner.setAdapter(course_adapter);
        batchSpinner.setAdapter(batch_adapter);
        // One listener serves all four spinners; onItemSelected tells them apart by comparing the
        // parent view.
        categorySpinner.setOnItemSelectedListener(this);
        placeHolderSpinner.setOnItemSelectedListener(this);
        courseSpinner.setOnItemSelectedListener(this);
        batchSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Binds the views, sets mode-dependent labels and wires the choose and upload buttons. It
     * needs SELECTED_ID and user_type to be set beforehand.
     */
    private void initialise() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (SELECTED_ID != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.edit_upload));
        else
            getSupportActionBar().setTitle(getResources().getString(R.string.new_upload));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleEditText = (EditText) findViewById(R.id.title);
        categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        placeHolderSpinner = (Spinner) findViewById(R.id.spinner_placeholder);
        courseSpinner = (Spinner) findViewById(R.id.spinner_course);
        batchSpinner = (Spinner) findViewById(R.id.spinner_batch);
        spinner_student = findViewById(R.id.spinner_student);
        relative_course = findViewById(R.id.relative_course);
        relative_batch = findViewById(R.id.relative_batch);
        relative_students = findViewById(R.id.relative_students);
        relative_description = findViewById(R.id.relative_description);
        descriptionEditText = findViewById(R.id.description_view);
        // The description section is hidden for user type "4" and shown for "3". Any other value
        // keeps the layout's default visibility.
        if (user_type.equals("4"))
            relative_description.setVisibility(View.GONE);
        else if (user_type.equals("3"))
            relative_description.setVisibility(View.VISIBLE);
        fileNameTextView = (TextView) findViewById(R.id.filename_view);
        messageTextView = (TextView) findViewById(R.id.condition_message);
        chooseButton = (TextView) findViewById(R.id.browse_button);
        // In edit mode the button first acts as "remove", and its label changes back to "choose
        // file" once the remove request succeeds.
        if (SELECTED_ID != null)
            chooseButton.setText(getString(R.string.remove));
        else
            chooseButton.setText(getString(R.string.choose_file));
        upload_button = (CardView) findViewById(R.id.upload_button);
        error_view = (TextView) findViewById(R.id.error_view);
        error_title = (TextView) findViewById(R.id.error_title);
        error_category = (TextView) findViewById(R.id.error_category);
        error_placeholder = (TextView) findViewById(R.id.error_placeholder);
        error_course = (TextView) findViewById(R.id.error_course);
        error_batch = (TextView) findViewById(R.id.error_batch);
        error_student = (TextView) findViewById(R.id.error_student);
        error_description = findViewById(R.id.error_description);
        // All paths end by opening the same single-file picker. In edit mode, when a server file
        // is still attached, a remove request is queued first.
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SELECTED_ID != null ) {
                    if (previous_file != null) {
                        // removeFile queues an asynchronous request and returns remove_status as
                        // it was before that request. The response updates the field later, so
                        // this tap's branch choice uses the earlier value.
                        remove_status = removeFile();
                    }
                    if (remove_status) {
                        // Resets the extension match so that a type accepted for a previous file
                        // does not carry over to the next one.
                        flag = false;
                        error_view.setVisibility(View.GONE);
                        FilePickerDialog dialog = new FilePickerDialog(FileUploadActivity.this, properties, R.style.DialogThemeNew);
                        dialog.setDialogSelectionListener(new DialogSelectionListener() {
                            @Override
                            public void onSelectedFilePaths(String[] files) {
                                // The picker can return an empty array when nothing was chosen, in
                                // which case the previous selection and label stay as they were.
                                if (files.length != 0) {
                                    String path = files[0];
                                    filePath = new File(path);
                                    long fileSize1 = filePath.length();
                                    // Size is floored to whole megabytes. For example, 11,429,478
                                    // bytes divided by 1024 twice is 10, so this file still passes
                                    // the 10 MB check.
                                    fileSize = convertToMB(fileSize1);
                                    Log.d("fileSize", String.valueOf(fileSize));
                                    Log.d("fileName", filePath.getName());
                                    String fileName = filePath.getName();
                                    String[] parts = fileName.split("\\.");
                                    // Keeps the text after the last dot: "report.final.pdf" gives
                                    // "pdf". A name without a dot yields the whole name.
                                    fileType = parts[parts.length - 1];
                                    Log.d("fileType", fileType);
                                    // The upload check decides whether a file was chosen by
                                    // comparing this label with the no_file_chosen string.
                                    fileNameTextView.setText(filePath.getName());
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        flag = false;
                        error_view.setVisibility(View.GONE);
                        FilePickerDialog dialog = new FilePickerDialog(FileUploadActivity.this, properties, R.style.DialogThemeNew);
                        dialog.setDialogSelectionListener(new DialogSelectionListener() {
                            @Override
                            public void onSelectedFilePaths(String[] files) {
                                if (files.length != 0) {
                                    String path = files[0];
                                    filePath = new File(path);
                                    long fileSize1 = filePath.length();
                                    fileSize = convertToMB(fileSize1);
                                    Log.d("fileSize", String.valueOf(fileSize));
                                    Log.d("fileName", filePath.getName());
                                    String fileName = filePath.getName();
                                    String[] parts = fileName.split("\\.");
                                    fileType = parts[parts.length - 1];
                                    Log.d("fileType", fileType);
                                    fileNameTextView.setText(filePath.getName());
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    flag = false;
                    error_view.setVisibility(View.GONE);
                    FilePickerDialog dialog = new FilePickerDialog(FileUploadActivity.this, properties, R.style.DialogThemeNew);
                    dialog.setDialogSelectionListener(new DialogSelectionListener() {
                        @Override
                        public void onSelectedFilePaths(String[] files) {
                            if (files.length != 0) {
                                String path = files[0];
                                filePath = new File(path);
                                long fileSize1 = filePath.length();
                                fileSize = convertToMB(fileSize1);
                                Log.d("fileSize", String.valueOf(fileSize));
                                Log.d("fileName", filePath.getName());
                                String fileName = filePath.getName();
                                String[] parts = fileName.split("\\.");
                                fileType = parts[parts.length - 1];
                                Log.d("fileType", fileType);
                                fileNameTextView.setText(filePath.getName());
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
        // Checks run in this order: title, category, file chosen. A kept server file then goes
        // straight to sendFile. A new file must also match a server type, be at most 10 MB and
        // have no_data unset.
        upload_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title = titleEditText.getText().toString();
                description = descriptionEditText.getText().toString();
                String filename = fileNameTextView.getText().toString();
                if (title.isEmpty()) {
                    String message = getResources().getString(R.string.title_blank);
                    error_title.setVisibility(View.VISIBLE);
                    error_title.setText(message);
                } else {
                    // A null selection or the prompt at index 0 both count as no category.
                    if (selected_category != null && !selected_category.equals(getResources().getString(R.string.select_category))) {
                        error_category.setVisibility(View.GONE);
                        // The title is already known to be non-empty here, so this only hides an
                        // error left from an earlier click.
                        if (!title.isEmpty()) {
                            error_title.setVisibility(View.GONE);
                        } else {
                            String message = getResources().getString(R.string.title_blank);
                            error_title.setVisibility(View.VISIBLE);
                        }
                        // The file is considered missing only when the label still shows the
                        // no_file_chosen text.
                        if (filename.equals(getResources().getString(R.string.no_file_chosen))) {
                            error_view.setText(getResources().getString(R.string.please_choose_a_file));
                            error_view.setVisibility(View.VISIBLE);
                        } else {
                            // previous_file is non-null only while editing with the server file
                            // kept, so the field-only update is sent without type or size checks.
                            if (previous_file != null) {
                                sendFile();
                            } else {
                                try {
                                    // Exact, case-sensitive match of fileType against each server
                                    // type name, so "PDF" does not match "pdf".
                                    for (int j = 0; j < file_types_json.length(); j++) {
                                        String json_types = file_types_json.getJSONObject(j).getString("name");
                                        if (json_types.equals(fileType)) {
                                            flag = true;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (flag) {
                                    // The limit compares floored megabytes, so anything under 11
                                    // MB in bytes passes.
                                    if (fileSize <= 10) {
                                        // When no_data is set the click ends here without showing
                                        // any message.
                                        if (!no_data) {
                                            Log.e("inside","1");
                                            error_view.setVisibility(View.GONE);
                                            // sendFile later reads the path back from this Uri for
                                            // the upload task.
                                            fileuri = Uri.fromFile(filePath);
                                            sendFile();
                                        }
                                    } else {
                                        error_view.setText(getResources().getString(R.string.file_is_too_large));
                                        error_view.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    error_view.setText(getResources().getString(R.string.invalid_file));
                                    error_view.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        error_category.setVisibility(View.VISIBLE);
                        error_category.setText(getString(R.string.category_blank));
                    }
                }
            }
        });
    }

    /**
     * Adds the home menu item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Level-1 inputs request. It shows the shared progress dialog, then fills the category,
     * placeholder, course and file-type lists from the response, with prompt entries for category,
     * course and batch.
     */
    private void getSpinnerData() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                    try {
                        dialog.dismiss();
                        Log.e("spinner",s);
                        JSONObject jsonObject = new JSONObject(s);
                        // Prompts go in first so that positions in the name lists stay aligned
                        // with the ids, where "-1" marks no choice.
                        category_list.add(getResources().getString(R.string.select_category));
                        category_id.add("-1");
                        course_list.add(getResources().getString(R.string.select_course));
                        course_id.add("-1");
                        batch_list.add(getResources().getString(R.string.select_batch));
                        batch_id.add("-1");
                        category_json = jsonObject.getJSONArray("category");
                        for (int i = 0; i < category_json.length(); i++) {
                            category_list.add(category_json.getJSONObject(i).getString("name"));
                            category_id.add(category_json.getJSONObject(i).getString("id"));
                        }
                        // Placeholders get no prompt entry, so the first real placeholder is
                        // selected by default and drives the visibility of the course and batch
                        // sections.
                        placeholder_json = jsonObject.getJSONArray("placeholder");
                        for (int i = 0; i < placeholder_json.length(); i++) {
                            placeholder_list.add(placeholder_json.getJSONObject(i).getString("name"));
                            placeholder_id.add(placeholder_json.getJSONObject(i).getString("id"));
                        }
                        course_json = jsonObject.getJSONArray("courses");
                        for (int i = 0; i < course_json.length(); i++) {
                            course_list.add(course_json.getJSONObject(i).getString("name"));
                            course_id.add(course_json.getJSONObject(i).getString("id"));
                        }
                        file_types_json = jsonObject.getJSONArray("file_types");
                        for (int i = 0; i < file_types_json.length(); i++) {
                            file_types_list.add(file_types_json.getJSONObject(i).getString("name"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                // Size 1 means only the prompt is present, i.e. the server returned no categories.
                if (category_list.size() == 1) {
                    no_data = true;
                }
                // With no placeholders, a prompt label is added but no id, and no_data blocks new
                // uploads.
                if (placeholder_list.size() == 0) {
                    placeholder_list.add(getResources().getString(R.string.select_placeholder));
                    no_data = true;
                }
                try {
                    category_adapter.notifyDataSetChanged();
                    placeholder_adapter.notifyDataSetChanged();
                    course_adapter.notifyDataSetChanged();
                    batch_adapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    Log.e("exception", "Null pointer");
                }
                    // Edit details are fetched only after the id lists exist, because
                    // getUpdateDetails maps stored ids to spinner positions with indexOf.
                    if (SELECTED_ID != null)
                        getUpdateDetails();
                    Log.e("Spinner Data",selected_category + " and " + selected_category_id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        }) {
            // Form fields for the POST body: tag, user id and level 1.
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", "file_upload_inputs");
                map.put("uid", uid);
                map.put("level", "1");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        // This request uses a fresh Volley queue rather than the app controller's queue used by
        // the edit and remove requests.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
    }


    /**
     * The home menu item returns to the home screen on the modules tab. Any other item, including
     * the toolbar's up arrow, goes to the screen chosen by FILE_UPLOAD, then MANAGE_UPLOAD, then
     * VIEW_INTENT, or just finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent back = new Intent(this, UserHomeActivity.class);
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tab is passed as its resource id in string form.
            back.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(back);
            this.overridePendingTransition(R.anim.in, R.anim.out);
        } else if (FILE_UPLOAD != null) {
            Intent back = new Intent(getApplicationContext(), downloads.class);
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(back);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (MANAGE_UPLOAD != null) {
            Intent back = new Intent(getApplicationContext(), ManageUploadActivity.class);
            startActivity(back);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        else if (VIEW_INTENT != null ){
            Intent back = new Intent(getApplicationContext(), ViewUploads.class);
            // Passes SELECTED_ID back so the view screen reopens the same upload.
            back.putExtra("SELECTED_ID",SELECTED_ID );
            back.putExtra("INTENT", "UPLOAD_INTENT");
            startActivity(back);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        else {
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * super.onBackPressed already finishes this activity. The target screen is then started using
     * the same priority order of extras as the options menu.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (FILE_UPLOAD != null) {
        Intent back = new Intent(getApplicationContext(), downloads.class);
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(back);
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    } else if (MANAGE_UPLOAD != null) {
        Intent back = new Intent(getApplicationContext(), ManageUploadActivity.class);
        startActivity(back);
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    else if (VIEW_INTENT != null ){
        Intent back = new Intent(getApplicationContext(), ViewUploads.class);
        back.putExtra("SELECTED_ID",SELECTED_ID );
        back.putExtra("INTENT", "UPLOAD_INTENT");
        startActivity(back);
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    else {
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    }



    /**
     * Integer division twice floors the result: 5,000,000 bytes gives 4882, then 4. Anything under
     * 1,048,576 bytes gives 0.
     */
    public static long convertToMB(long fileSize) {
        int unit = 1024;
        return (fileSize / unit / unit);
    }

    /**
     * Records the name and id for whichever spinner changed. getSelectedItemPosition equals i for
     * the current selection, so the id comes from the same index as the name. Any exception, such
     * as a missing id at that index, is only logged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
        try {
            if (parent == categorySpinner) {
                error_category.setVisibility(View.GONE);
                selected_category = categorySpinner.getItemAtPosition(i).toString();
                selected_category_id = category_id.get(categorySpinner.getSelectedItemPosition());
            }
            if (parent == placeHolderSpinner) {
                error_placeholder.setVisibility(View.GONE);
                selected_placeHolder = placeHolderSpinner.getItemAtPosition(i).toString();
                selected_placeholder_id = placeholder_id.get(placeHolderSpinner.getSelectedItemPosition());
                Log.d("item", selected_placeholder_id);
                // Placeholder id "student" shows course and batch, plus students for user type
                // "3". "teacher" shows course and batch only. Any other id hides all three and
                // resets them to their prompts.
                if (selected_placeholder_id.equals("student")) {
                    relative_course.setVisibility(View.VISIBLE);
                    relative_batch.setVisibility(View.VISIBLE);
                    if (user_type.equals("3")) {
                        relative_students.setVisibility(View.VISIBLE);
                    }
                    // A course list holding only the prompt gets a second prompt entry and sets
                    // no_data, which blocks new uploads.
                    if (course_list.size() == 1) {
                        course_list.add(getResources().getString(R.string.select_course));
                        no_data = true;
                    }
                    // A batch list holding only the prompt gets a second prompt label with no
                    // matching id.
                    if (batch_list.size() == 1) {
                        batch_list.add(getResources().getString(R.string.select_batch));
                    }
                } else if (selected_placeholder_id.equals("teacher")) { //teacher
                    relative_course.setVisibility(View.VISIBLE);
                    relative_batch.setVisibility(View.VISIBLE);
                    relative_students.setVisibility(View.GONE);
                    if (course_list.size() == 1) {
                        course_list.add(getResources().getString(R.string.select_course));
                        no_data = true;
                    }
                    if (batch_list.size() == 1) {
                        batch_list.add(getResources().getString(R.string.select_batch));
                    }
                }
                 else {
                    // For other placeholders, no_data is cleared once a real category is chosen.
                    if (!selected_category.equals(getResources().getString(R.string.select_category))) {
                        no_data = false;
                    }
                    relative_course.setVisibility(View.GONE);
                    relative_batch.setVisibility(View.GONE);
                    relative_students.setVisibility(View.GONE);
                    //set all array values for default select
                    courseSpinner.setSelection(0);
                    batchSpinner.setSelection(0);
                    selected_course = courseSpinner.getItemAtPosition(0).toString();
                    selected_course_id = course_id.get(courseSpinner.getSelectedItemPosition());
                    selected_batch = batchSpinner.getItemAtPosition(0).toString();
                    selected_batch_id = batch_id.get(batchSpinner.getSelectedItemPosition());
                }
            }
            // Each course selection reloads batches, including the prompt, which is sent with
            // course id "-1".
            if (parent == courseSpinner) {
                error_course.setVisibility(View.GONE);
                selected_course = courseSpinner.getItemAtPosition(i).toString();
                selected_course_id = course_id.get(courseSpinner.getSelectedItemPosition());
                Log.d("item", selected_course_id + "");
                getBatches(selected_course_id);
            }
            if (parent == batchSpinner) {
                error_batch.setVisibility(View.GONE);
                selected_batch = batchSpinner.getItemAtPosition(i).toString();
                selected_batch_id = batch_id.get(batchSpinner.getSelectedItemPosition());
                Log.d("item", selected_course_id + "");
                // Students are fetched only for user type "3" and only once a real batch, not the
                // "-1" prompt, is chosen.
                if (user_type.equals("3") && !selected_batch_id.equals("-1")) {
                    getStudents(selected_batch_id);
                }
            }

        } catch (Exception e) {
            Log.e("exception", "spinner exceptn" + e.toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Level-2 request for a course's batches. It rebuilds the batch lists with the "-1" prompt
     * first and, if an edited upload's batch is known, selects it.
     */
    private void getBatches(final String selected_course_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                    try {
                        dialog.dismiss();
                        // Both lists are cleared together so the ids stay aligned with the names,
                        // then reseeded with the prompt.
                        batch_id.clear();
                        batch_list.clear();
                        Log.e("batch_array", s);
                        batch_list.add(getResources().getString(R.string.select_batch));
                        batch_id.add("-1");
                        // Moves the spinner back to the prompt before the new names arrive, so a
                        // stale position cannot point past the new list.
                        batchSpinner.setSelection(0);
                        JSONObject jsonObject = new JSONObject(s);
                        batch_json = jsonObject.getJSONArray("batches");
                        for (int i = 0; i < batch_json.length(); i++) {
                            batch_list.add(batch_json.getJSONObject(i).getString("name"));
                            batch_id.add(batch_json.getJSONObject(i).getString("id"));
                        }
                    } catch (Exception e) {
                        dialog.dismiss();
                        e.printStackTrace();
                    }
                        if (batch_list.size() == 0) {
                            batch_list.add(getResources().getString(R.string.select_batch));
                            no_data = true;
                        }
                        // update_batch_id stays set after the edit details load, so later batch
                        // reloads also try to select it. indexOf gives -1 when that id is absent
                        // from the new list.
                        if(update_batch_id != null)
                            batchSpinner.setSelection(batch_id.indexOf(update_batch_id));
                        batch_adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", "file_upload_inputs");
                map.put("uid", uid);
                map.put("level", "2");
                map.put("course_id", selected_course_id);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
    }

    /**
     * Background multipart upload of the chosen file with the form fields. As an inner class it
     * reads SELECTED_ID and the error views, and resets clicked in the enclosing activity.
     */
    public class FileUploadTask extends AsyncTask<Void, Integer, String> {
        Activity activity;
        String api;
        /**
         * Content length of the built multipart body, filled in UploadFile.
         */
        long totalSize;
        private String filePath = null;
        String uid, auth_key, user_type;
        FileUploadModel model;
        ProgressDialog dialog1;

        public FileUploadTask(Activity activity, String path, String api, String uid, String key, FileUploadModel model, String user_type) {
            this.activity = activity;
            this.api = api;
            filePath = path;
            totalSize = 0;
            this.uid = uid;
            this.auth_key = key;
            this.model = model;
            this.user_type = user_type;
            // The dialog is tied to the passed activity and shown in onPreExecute.
            dialog1 = new ProgressDialog(activity);
        }

        /**
         * Runs off the main thread; the string it returns goes to onPostExecute.
         */
        @Override
        protected String doInBackground(Void... voids) {
            return UploadFile();
        }

        /**
         * Runs on the main thread before the background work, and blocks outside touches until the
         * result arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog1.setMessage(getString(R.string.loading));
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.show();
        }

        /**
         * Builds and posts the multipart request with the Authorization-Key header. It returns the
         * body on HTTP 200, an error sentence with the status code on other statuses, and null if
         * any exception occurs.
         */
        private String UploadFile() {
            Log.e("inside", "uploadFile ");
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(api);
            httpPost.addHeader("Authorization-Key", auth_key);
            try {
                // The entity's progress callback is empty, so no upload progress is reported.
                androidmulitpartentity entity = new androidmulitpartentity(new androidmulitpartentity.ProgressListener() {
                    @Override
                    public void transerred(long num) {
                    }
                });
                File sourceFile = new File(filePath);
                // In edit mode the request is tagged update_file and carries the upload id.
                // Otherwise it is tagged file_upload.
                if (SELECTED_ID != null) {
                    entity.addPart("tag", new StringBody("update_file"));
                    entity.addPart("FileUploads[id]", new StringBody(SELECTED_ID, ContentType.TEXT_PLAIN));
                }
                else
                    entity.addPart("tag", new StringBody("file_upload"));
                entity.addPart("uid", new StringBody(uid, ContentType.TEXT_PLAIN));
                entity.addPart("FileUploads[title]", new StringBody(model.getTitle(), ContentType.TEXT_PLAIN));
                entity.addPart("FileUploads[category]", new StringBody(model.getCategory(), ContentType.TEXT_PLAIN));
                entity.addPart("FileUploads[placeholder]", new StringBody(model.getPlaceholder(), ContentType.TEXT_PLAIN));
                // The "-1" prompt id for course and batch is sent as an empty string.
                if (model.getCourse().equals("-1"))
                     entity.addPart("FileUploads[course]", new StringBody("", ContentType.TEXT_PLAIN));
                else
                    entity.addPart("FileUploads[course]", new StringBody(model.getCourse(), ContentType.TEXT_PLAIN));
                if (model.getBatch().equals("-1"))
                    entity.addPart("FileUploads[batch]", new StringBody("", ContentType.TEXT_PLAIN));
                else
                    entity.addPart("FileUploads[batch]", new StringBody(model.getBatch(), ContentType.TEXT_PLAIN));
                // Description and students are sent only for user type "3", which matches what
                // sendFile puts into the model.
                if (user_type.equals("3")) {
                    entity.addPart("FileUploads[description]", new StringBody(model.getDescription(), ContentType.TEXT_PLAIN));
                    entity.addPart("FileUploads[students]", new StringBody(model.getStudent(), ContentType.TEXT_PLAIN));
                }
                entity.addPart("FileUploads[file]", new FileBody(sourceFile));
                totalSize = entity.getContentLength();
                httpPost.setEntity(entity);
                Log.e("entity", uid);
                Log.e("entity", model.getTitle());
                Log.e("entity", model.getCategory());
                Log.e("entity", model.getPlaceholder());
                Log.e("entity", model.getCourse());
                Log.e("entity", model.getBatch());
                Log.e("entity", model.getDescription());
                Log.e("entity", model.getStudent());
                Log.e("entity", sourceFile.getPath());
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity1 = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 reply produces plain text, not JSON, so onPostExecute's parse fails
                // and it only prints the stack trace.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(entity1);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode + response.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        /**
         * Runs on the main thread. It clears clicked so the user can try again. On status "error"
         * it shows the first message for each field returned, and otherwise opens the next screen.
         */
        @Override
        protected void onPostExecute(String result) {
            dialog1.dismiss();
            Log.e("server", "Response from server: " + result);
            super.onPostExecute(result);
            clicked = false;
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // The errors value is a JSON object keyed by field name, each holding an array of
                // messages; only element 0 is shown.
                if (status.equals("error")) {
                    String errors = jsonObject.getString("errors");
                    JSONObject error_object = new JSONObject(errors);
                    if (error_object.has("title")) {
                        JSONArray title_array = error_object.getJSONArray("title");
                        String title_error = title_array.get(0).toString();
                        error_title.setText(title_error);
                        error_title.setVisibility(View.VISIBLE);
                    }
                    if (error_object.has("category")) {
                        JSONArray title_array = error_object.getJSONArray("category");
                        String category_error = title_array.get(0).toString();
                        error_category.setText(category_error);
                        error_category.setVisibility(View.VISIBLE);
                    }
                    if (error_object.has("placeholder")) {
                        JSONArray title_array = error_object.getJSONArray("placeholder");
                        String placeholder_error = title_array.get(0).toString();
                        error_placeholder.setText(placeholder_error);
                        error_placeholder.setVisibility(View.VISIBLE);
                    }
                    if (error_object.has("course")) {
                        JSONArray title_array = error_object.getJSONArray("course");
                        String course_error = title_array.get(0).toString();
                        error_course.setText(course_error);
                        error_course.setVisibility(View.VISIBLE);
                    }
                    if (error_object.has("batch")) {
                        JSONArray title_array = error_object.getJSONArray("batch");
                        String batch_error = title_array.get(0).toString();
                        error_batch.setText(batch_error);
                        error_batch.setVisibility(View.VISIBLE);
                    }
                    if (error_object.has("description")) {
                        JSONArray title_array = error_object.getJSONArray("description");
                        String description_error = title_array.get(0).toString();
                        error_description.setText(description_error);
                        error_description.setVisibility(View.VISIBLE);
                    }
                    if (error_object.has("students")) {
                        JSONArray title_array = error_object.getJSONArray("students");
                        String student_error = title_array.get(0).toString();
                        error_student.setText(student_error);
                        error_student.setVisibility(View.VISIBLE);
                    }
                    if (error_object.has("file")) {
                        JSONArray title_array = error_object.getJSONArray("file");
                        String file_error = title_array.get(0).toString();
                        error_view.setText(file_error);
                        error_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    dialog1.dismiss();
                    if (VIEW_INTENT != null) {
                        Intent back = new Intent(getApplicationContext(), ViewUploads.class);
                        back.putExtra("SELECTED_ID", SELECTED_ID);
                        back.putExtra("INTENT", "UPLOAD_INTENT");
                        startActivity(back);
                        finish();
                        overridePendingTransition(R.anim.in, R.anim.out);
                    } else if (FILE_UPLOAD != null) {
                        Intent back = new Intent(getApplicationContext(), downloads.class);
                        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(back);
                        finish();
                        overridePendingTransition(R.anim.in, R.anim.out);
                    } else {
                        Intent back = new Intent(getApplicationContext(), ManageUploadActivity.class);
                        back.putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
                        startActivity(back);
                        finish();
                        overridePendingTransition(R.anim.in, R.anim.out);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog1.dismiss();
            }
        }
    }

    /**
     * Level-3 request for a batch's students. It rebuilds the multi-select list and pre-ticks the
     * ids in input_student_array, adding them to student_array so they are sent even if the picker
     * is never opened.
     */
    private void getStudents(final String selected_batch_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                    try {
                        dialog.dismiss();
                        Log.e("students_array", s);
                        JSONObject jsonObject = new JSONObject(s);
                        students_json = jsonObject.getJSONArray("students");
                        // Both lists are cleared before rebuilding, so switching batches drops
                        // earlier selections.
                        listArray0.clear();
                        student_array.clear();
                        // An empty student list disables the spinner, and student_array stays
                        // empty ("[]").
                        if (students_json.length() == 0)
                            spinner_student.setEnabled(false);
                        else {
                            spinner_student.setEnabled(true);
                            for (int i = 0; i < students_json.length(); i++) {
                                KeyPairBoolData h = new KeyPairBoolData();
                                // Ids are parsed as long. A non-numeric id throws, which is caught
                                // below and stops the items after it from being added.
                                h.setId(Long.parseLong(students_json.getJSONObject(i).getString("id")));
                                h.setName(students_json.getJSONObject(i).getString("name"));
                                if (input_student_array != null) {
                                    if (input_student_array.size() != 0) {
                                        if (input_student_array.contains(students_json.getJSONObject(i).getString("id"))) {
                                            Log.e("names1", (students_json.getJSONObject(i).getString("id")));
                                            h.setSelected(true);
                                            student_array.add(students_json.getJSONObject(i).getString("id"));
                                        } else {
                                            Log.e("names2", (students_json.getJSONObject(i).getString("id")));
                                            h.setSelected(false);
                                        }
                                    } else
                                        h.setSelected(false);
                                } else
                                    h.setSelected(false);
                                listArray0.add(h);
                                // setItems is called on each loop pass with the growing list, so
                                // the last call shows every student.
                                spinner_student.setItems(listArray0, -1, new SpinnerListener() {
                                    @Override
                                    public void onItemsSelected(List<KeyPairBoolData> items) {
                                        // The callback rebuilds student_array from all ticked
                                        // items on each change, so it mirrors the current
                                        // selection.
                                        if (!student_array.isEmpty())
                                            student_array.clear();
                                        for (int i = 0; i < items.size(); i++) {
                                            if (items.get(i).isSelected()) {
                                                Log.e("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                                                student_array.add(String.valueOf(items.get(i).getId()));
                                                Log.e("tagg", student_array.toString());
                                            }
                                        }
                                    }
                                });
                                Log.e("student_name", students_json.getJSONObject(i).getString("name"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        })
        {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", "file_upload_inputs");
                map.put("uid", uid);
                map.put("level", "3");
                Log.e("batch_id", selected_batch_id);
                map.put("batch_id", selected_batch_id);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(FileUploadActivity.this);
        queue.add(request);
    }

    /**
     * Builds the model from the selected ids and, guarded by clicked, starts exactly one save. New
     * mode runs FileUploadTask. Edit mode with the server file kept calls sendFileToServer. Edit
     * mode after a successful remove uploads the new file.
     */
    private void sendFile() {
            Log.e("inside","2");
        if (!clicked) {
            Log.e("inside","3");
            FileUploadModel model = new FileUploadModel();
            model.setTitle(title);
            model.setCategory(selected_category_id);
            model.setPlaceholder(selected_placeholder_id);
            model.setCourse(selected_course_id);
            model.setBatch(selected_batch_id);
            if (user_type.equals("3")) {
                // The list's toString gives the bracketed form, e.g. "[12, 15]", which is sent as
                // one field.
                model.setStudent(student_array.toString());
                model.setDescription(description);
            }
            try {
                // Set before starting so that repeat clicks are ignored until a response handler
                // clears it.
                clicked = true;
                if (SELECTED_ID == null) {
                    Log.e("inside","4");
                    FileUploadTask uploadTask = new FileUploadTask(FileUploadActivity.this, fileuri.getPath(), appconfig.api_url, uid, auth_key, model, user_type);
                    uploadTask.execute();
                }
                else {
                    if (previous_file != null) {
                        Log.e("inside","5");
                        sendFileToServer();
                    } else {
                        Log.e("inside","6");
                        // When remove_status is false, nothing is sent on this path.
                        if (remove_status) {
                            FileUploadTask uploadTask = new FileUploadTask(FileUploadActivity.this, fileuri.getPath(), appconfig.api_url, uid, auth_key, model, user_type);
                            uploadTask.execute();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getApplicationContext() != null) {
                    clicked = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the upload being edited. The "file" value is a JSON string containing a
     * "FileUploads" object, and each key present fills its field. If "file" is missing, an alert
     * offers a return to the manage screen.
     */
    private void getUpdateDetails() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            try {
                Log.e("update_details", response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("file")) {
                    JSONObject json_data = new JSONObject(jsonObject.getString("file"));
                    if (json_data.has("FileUploads")) {
                        JSONObject upload_data = new JSONObject(json_data.getString("FileUploads"));
                        if (upload_data.has("id")) {
                            String id = upload_data.getString("id");
                        }
                        if (upload_data.has("title")) {
                            titleEditText.setText(upload_data.getString("title"));
                        }
                        if (upload_data.has("category")) {
                            // indexOf maps the stored id to a spinner position, giving -1 if
                            // absent. The selection then fires onItemSelected, which sets
                            // selected_category_id.
                            categorySpinner.setSelection(category_id.indexOf(upload_data.getString("category")));
                            category_adapter.notifyDataSetChanged();
                        }
                        if (upload_data.has("placeholder")) {
                            placeHolderSpinner.setSelection(placeholder_id.indexOf(upload_data.getString("placeholder")));
                            placeholder_adapter.notifyDataSetChanged();
                        }
                        if (upload_data.has("course")) {
                            // Selecting the course also fires onItemSelected, which calls
                            // getBatches, and the batch block below calls getBatches again for the
                            // same course.
                            courseSpinner.setSelection(course_id.indexOf(upload_data.getString("course")));
                            course_adapter.notifyDataSetChanged();
                        }
                        if (upload_data.has("batch")) {
                            // Stored so that whichever getBatches response arrives selects this
                            // batch.
                            update_batch_id = upload_data.getString("batch");
                            getBatches(upload_data.getString("course"));
                        }
                        if (upload_data.has("description")) {
                            descriptionEditText.setText(upload_data.getString("description"));
                        }
                        if (upload_data.has("students")) {
                            // Students arrive as a JSON array string, and their ids are kept as
                            // strings to match the ids compared in getStudents.
                            JSONArray array = new JSONArray(upload_data.getString("students"));
                            if (array.length() != 0) {
                                for (int j = 0; j < array.length(); j++) {
                                    Object student_id = array.get(j);
                                    input_student_array.add(student_id.toString());
                                }
                            }
                            Log.e("_student_array", "" + array);
                        }
                        if (upload_data.has("file")) {
                            // Setting previous_file makes the upload click skip the file checks
                            // and send only the fields, until the remove request succeeds.
                            previous_file = upload_data.getString("file");
                            fileNameTextView.setText(previous_file);
                        }
                    }
                }
                else
                    showAlertDialog(getString(R.string.invalid_request));
            } catch (Exception e) {
                e.printStackTrace();
            }
                // The same empty-list checks as in getSpinnerData, repeated after the edit details
                // are applied.
                if (category_list.size() == 1) {
                    no_data = true;
                }
                if (placeholder_list.size() == 0) {
                    placeholder_list.add(getResources().getString(R.string.select_placeholder));
                    no_data = true;
                }
                try {
                    category_adapter.notifyDataSetChanged();
                    placeholder_adapter.notifyDataSetChanged();
                    course_adapter.notifyDataSetChanged();
                    batch_adapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    Log.e("exception", "Null pointer");
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the form empty and shows nothing.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", "update_file");
                map.put("uid", uid);
                map.put("id", SELECTED_ID);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        // Timeout of 50 × 10000 = 500,000 ms with zero retries, so the backoff multiplier has no
        // effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server to detach the current file. On success it clears previous_file and resets
     * the button and file labels. It returns remove_status as it stands when the request is
     * queued, before the response arrives.
     */
    private boolean removeFile() {
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    Log.e("remove", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        // Only an explicit "success" status counts; any other status or a missing
                        // key shows the invalid-request toast.
                        if (jsonObject.getString("status").equals("success")) {
                            remove_status = true;
                            previous_file = null;
                            chooseButton.setText(getString(R.string.choose_file));
                            fileNameTextView.setText(getString(R.string.no_file_chosen));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
                            remove_status = false;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
                        remove_status = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    remove_status = false;
                }
            }
        }, new Response.ErrorListener() {
            // A network error leaves remove_status and previous_file as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", "remove_file");
                map.put("uid", uid);
                map.put("id", SELECTED_ID);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
        return remove_status;
    }

    /**
     * Saves an edit as a plain form POST with no file part, keeping the server's existing file.
     * "-1" ids become empty fields, and it returns remove_status, which this request changes only
     * on a parse failure.
     */
    private boolean sendFileToServer() {
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override

            public void onResponse(String response) {
                // clicked is cleared on any parsed or unparsed reply, so the user can submit
                // again.
                dialog.dismiss();
                clicked=false;
                Log.e("rezponse",response);
                try {
                    JSONObject update_object = new JSONObject(response);
                    String status = update_object.getString("status");
                    // Shows the first message per field, as in FileUploadTask, but no "file" key
                    // is handled here since no file is sent.
                    if (status.equals("error")) {
                        String errors = update_object.getString("errors");
                        JSONObject error_object = new JSONObject(errors);
                            if (error_object.has("title")) {
                                JSONArray title_array = error_object.getJSONArray("title");
                                String title_error = title_array.get(0).toString();
                                error_title.setText(title_error);
                                error_title.setVisibility(View.VISIBLE);
                            }
                            if (error_object.has("category")) {
                                JSONArray title_array = error_object.getJSONArray("category");
                                String category_error = title_array.get(0).toString();
                                error_category.setText(category_error);
                                error_category.setVisibility(View.VISIBLE);
                            }
                            if (error_object.has("placeholder")) {
                                JSONArray title_array = error_object.getJSONArray("placeholder");
                                String placeholder_error = title_array.get(0).toString();
                                error_placeholder.setText(placeholder_error);
                                error_placeholder.setVisibility(View.VISIBLE);
                            }
                            if (error_object.has("course")) {
                                JSONArray title_array = error_object.getJSONArray("course");
                                String course_error = title_array.get(0).toString();
                                error_course.setText(course_error);
                                error_course.setVisibility(View.VISIBLE);
                            }
                            if (error_object.has("batch")) {
                                JSONArray title_array = error_object.getJSONArray("batch");
                                String batch_error = title_array.get(0).toString();
                                error_batch.setText(batch_error);
                                error_batch.setVisibility(View.VISIBLE);
                            }
                            if (error_object.has("description")) {
                                JSONArray title_array = error_object.getJSONArray("description");
                                String description_error = title_array.get(0).toString();
                                error_description.setText(description_error);
                                error_description.setVisibility(View.VISIBLE);
                            }
                            if (error_object.has("students")) {
                                JSONArray title_array = error_object.getJSONArray("students");
                                String students_error = title_array.get(0).toString();
                                error_student.setText(students_error);
                                error_student.setVisibility(View.VISIBLE);
                            }
                    }
                    else {
                            dialog.dismiss();
                            // Success goes to the view screen when VIEW_INTENT was set, otherwise
                            // to the manage screen.
                            if (VIEW_INTENT != null ){
                                Intent back = new Intent(getApplicationContext(), ViewUploads.class);
                                back.putExtra("SELECTED_ID",SELECTED_ID );
                                back.putExtra("INTENT", "UPLOAD_INTENT");
                                startActivity(back);
                                finish();
                                overridePendingTransition(R.anim.in, R.anim.out);
                            }else {
                                Intent back = new Intent(getApplicationContext(), ManageUploadActivity.class);
                                back.putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
                                startActivity(back);
                                finish();
                                overridePendingTransition(R.anim.in, R.anim.out);
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
                    remove_status = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            // The fields mirror FileUploadTask's multipart parts, using the activity's current
            // selections.
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", "update_file");
                map.put("uid",uid);
                map.put("FileUploads[id]", SELECTED_ID);
                map.put("FileUploads[title]", title);
                    map.put("FileUploads[category]", selected_category_id);
                    map.put("FileUploads[placeholder]", selected_placeholder_id);
                if (selected_course_id.equals("-1"))
                    map.put("FileUploads[course]", "");
                else
                    map.put("FileUploads[course]", selected_course_id);
                if (selected_batch_id.equals("-1"))
                    map.put("FileUploads[batch]","");
                else
                    map.put("FileUploads[batch]", selected_batch_id);
                if (user_type.equals("3")) {
                    map.put("FileUploads[description]", description);
                    map.put("FileUploads[students]", student_array.toString());
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        // Same 500-second, no-retry policy as the other edit requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
        return remove_status;
    }
    /**
     * Non-cancelable alert. Its OK button finishes the running manage-uploads activity through its
     * static getInstance and starts a new one, without finishing this activity.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ManageUploadActivity.getInstance().finish();
                        Intent back = new Intent(getApplicationContext(), ManageUploadActivity.class);
                        startActivity(back);
                    }
                })
                .show();
    }
}
