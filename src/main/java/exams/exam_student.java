/*
 * Shows a student's exam results as a pie chart of passed, failed and pending counts above three
 * tabbed lists. onCreate reads the uid extra and sends one POST request. The response handler
 * parses the header counts, stores the three result arrays as JSON strings in the "data"
 * preferences and builds the tab pager. It then configures the chart, which receives its data
 * last, in setdata. Tapping a slice collapses the app bar and switches the pager to the tab with
 * the same index, so slice order and fragment order must stay aligned.
 */
package exams;

import Database.SessionManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class exam_student extends AppCompatActivity implements
        OnChartValueSelectedListener
{
    private PieChart pieChart;
    /**
     * Counts from the response header; they stay 0 until parsejson succeeds, and intilise_chart
     * reads them only after that.
     */
    int passed , failed ,pending;
    private ViewPager pager;
    TextView textView;
    NestedScrollView mNestedScrollView;
    ArrayList<String> datas = new ArrayList<>();
    String uid;
    AppBarLayout appBarLayout;
    ProgressBar progressBar;

    /**
     * Runs before onCreate, so every resource lookup in this activity, including the localized
     * labels, uses the language stored in the session.
     */
    @Override

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        // Locale.setDefault also changes the process-wide default locale, not only this activity's
        // resources.
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // API 24 and up gets a new configured context; older versions change the shared Resources
        // configuration in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.exam_student);
        pieChart = (PieChart) findViewById(R.id.chart);
        textView = (TextView) findViewById(R.id.text);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.scrollView);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.exam));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() requires the launching intent to carry extras; this uid is sent with the
        // request in connect_server.
        uid = getIntent().getExtras().getString("uid");
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        // The chart and pager are filled only from the response handler, so until it runs only the
        // toolbar and progress bar show content.
        connect_server();

    }
    /**
     * Builds one slice per outcome with x-index 0, 1 and 2; labels and colors use the same order,
     * and that index is what onValueSelected passes to the pager. Slice sizes are proportional:
     * passed 7, failed 2 and pending 1 give 70, 20 and 10 percent of the circle.
     */
    private void setdata(int passed, int fail, int pendind) {

        ArrayList<Entry> entries = new ArrayList<>();
        entries.add(new Entry(passed, 0));
        entries.add(new Entry(fail, 1));
        entries.add(new Entry(pendind, 2));

        ArrayList<String> labels = new ArrayList<String>();
        labels.add(getString(R.string.passed));
        labels.add(getString(R.string.Failed));
        labels.add(getString(R.string.pending));

        PieDataSet dataset = new PieDataSet(entries, getString(R.string.exam_result));
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#1AADCF"));
        colors.add(Color.parseColor("#394B59"));
        colors.add(Color.parseColor("#E46C0B"));
        dataset.setColors(colors);
        // A selected slice is pushed 5 dp outward from the center.
        dataset.setSelectionShift(5f);
        dataset.setValueFormatter(new valueformatter());
        PieData data = new PieData(labels, dataset);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        // The spinner is hidden here on success and in the request's error listener on failure.
        progressBar.setVisibility(View.GONE);

    }
    /**
     * Uses the localized exam string, drawing its first five characters 1.7 times larger and the
     * rest at 0.8 times; the string must have at least five characters or setSpan throws.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString(getString(R.string.exam));
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 5, 0);
        s.setSpan(new RelativeSizeSpan(.8f), 5, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length(), s.length(), 0);
        return s;
    }
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        appBarLayout.setExpanded(false);
        pager.setCurrentItem(e.getXIndex(), true);
        Log.e("ok",""+e.getXIndex());

    }

    @Override
    public void onNothingSelected() {
    }

    void connect_server() {

        // Volley delivers both callbacks on the main thread, so they can touch views directly; a
        // new RequestQueue is created on every call.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parsejson(response);
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),getString(R.string.no_network_connection) ,Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uid", uid);
                params.put("tag", "exams");

                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
    }
    /**
     * Expects a header object with integer passed, failed and pending fields, plus arrays under
     * pass, fail and pending. A missing key or malformed body throws JSONException, which is only
     * logged, so no tabs or chart are built.
     */
    void parsejson(String response) {
        Log.d("news", response);
        try {
            JSONObject json = new JSONObject(response);
            JSONObject header = json.getJSONObject("header");
            passed = header.getInt("passed");
            failed = header.getInt("failed");
            pending = header.getInt("pending");
            JSONArray poll = json.getJSONArray("pass");
            JSONArray poll2= json.getJSONArray("fail");
            JSONArray poll3= json.getJSONArray("pending");
            SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // Each array is stored as raw JSON text under its own key in the "data" preferences.
            edit.putString("passed", poll.toString());
            edit.putString("failed", poll2.toString());
            edit.putString("pending", poll3.toString());
            // commit writes synchronously, so all three entries are saved before the pager and its
            // fragments are created below.
            edit.commit();

            // Fragment order passed, failed, pending must match the slice x-indices 0, 1, 2 that
            // onValueSelected sends to the pager.
            adaper_pager adapter = new adaper_pager(getSupportFragmentManager());
            adapter.addFragment(new fragment_passed(), getString(R.string.passed));
            adapter.addFragment(new fragment_fail(), getString(R.string.Failed));
            adapter.addFragment(new fragment_pending(), getString(R.string.pending));

            pager = (ViewPager)findViewById(R.id.pager);
            pager.setAdapter(adapter);
            TabLayout tablayout = (TabLayout) findViewById(R.id.tabs);
            tablayout.setupWithViewPager(pager);
            // Chart setup comes after the pager because it registers the selection listener that
            // uses pager.
            intilise_chart();


        } catch (JSONException e) {
            e.printStackTrace();


        }
    }


    /**
     * Sets appearance and interaction, then hands the parsed counts to setdata, so it must run
     * after passed, failed and pending are assigned.
     */
    void intilise_chart()
    {
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setTouchEnabled(true);

            // The extra right offset leaves room for the legend, which is placed to the right of
            // the chart further down.
            pieChart.setExtraRightOffset(50);
            pieChart.setExtraBottomOffset(20);
            pieChart.highlightValues(null);
        pieChart.setExtraTopOffset(40);
        pieChart.setDrawSliceText(false);
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        // below line is use to display text in center
        pieChart.setCenterText(generateCenterSpannableText());
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        // Hole and translucent ring radii are percentages of the pie radius, leaving a 10 percent
        // ring around a hole of 40 percent.
        pieChart.setHoleRadius(40f);
        pieChart.setTransparentCircleRadius(50f);
        pieChart.setHighlightPerTapEnabled(true);
        // below line is to enable drawing center text
        pieChart.setDrawCenterText(true);
           pieChart.setDescription("");
       pieChart.highlightValues(null);


        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setCenterTextSize(10f);
        pieChart.setOnChartValueSelectedListener(this);
        // Slices grow in over 1400 ms with ease-in-out timing.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(5f);
        l.setYEntrySpace(5f);
        l.setYOffset(5f);
        l.setTextSize(12);
        setdata(passed,failed,pending);


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
