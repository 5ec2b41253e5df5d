/*
 * Shows a teacher's attendance menu in the language saved in the session, and each of its three
 * cards opens a different attendance screen. attachBaseContext swaps in a locale-adjusted context
 * before onCreate runs, so later resources and default-locale formatting use that language.
 * onCreate loads the logged-in user's uid from the local SQLite store and the fonts, then
 * initialize binds the views and the click listeners. Back presses are ignored, so the close icon
 * is the way out of this screen.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import support.FontTypeface;

public class TeacherAttendanceChooser extends AppCompatActivity {
    private Typeface subheaderTypeface, headerTypeface;
    private FontTypeface typefaces;

    private TextView label1, label2, label3, label4;
    private CardView my_subject_wise_attendance_button, my_day_wise_attendance_button, take_attendance_button;
    private ImageView closeImageView;
    /**
     * id holds the local user's uid; it is forwarded as extra "id" to the day-wise view and as
     * "uid" to the batch list.
     */
    private String user_type, id, module, uid;
    /**
     * Captured once in onCreate, so the timestamp sent to the subject-wise view is the moment this
     * screen opened, not the moment of the click.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormatter_timestamp;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * Reads the saved language code from the session, makes it the JVM default locale and returns
     * a context whose resources use it. API 24 and up get a new configuration context, and older
     * versions have their resources updated in place.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager manager = new SessionManager(context);
        String lang = manager.get_language();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale)
    {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // createConfigurationContext returns a separate context, so the caller must hand it to
        // super.attachBaseContext or this activity's resources keep the old locale.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Before API 24 the deprecated locale field plus updateConfiguration is how the locale is
        // changed, and the same context is returned because its resources were changed in place.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(1);
        setContentView(R.layout.teacher_attendace_choser_new);

        Bundle extras = getIntent().getExtras();

        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        id = user.get("uid");
        user_type = user.get("user_type");

        db.close();
        calendar = Calendar.getInstance();
        // No locale is passed, so formatting uses the default locale that attachBaseContext set
        // before onCreate.
        dateFormatter_timestamp = new SimpleDateFormat("yyyy-MM-dd");
        extras = getIntent().getExtras(); //get bundle

        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();

        // initialize applies the typefaces to the labels, so they must be loaded above first.
        initialize();
    }

    private void initialize() {

        label1 = (TextView) findViewById(R.id.label1);
        label2 = (TextView) findViewById(R.id.label2);
        label3 = (TextView) findViewById(R.id.label3);
        label4 = (TextView) findViewById(R.id.label4);

        closeImageView = (ImageView) findViewById(R.id.closeImageView);

        my_subject_wise_attendance_button = (CardView)findViewById(R.id.my_subject_wise_attendance_button);
        my_day_wise_attendance_button = (CardView)findViewById(R.id.my_day_wise_attendance_button);
        take_attendance_button = (CardView)findViewById(R.id.take_attendance_button);

        label1.setTypeface(headerTypeface);
        label2.setTypeface(subheaderTypeface);
        label3.setTypeface(subheaderTypeface);
        label4.setTypeface(subheaderTypeface);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        my_subject_wise_attendance_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), TeacherSubjectWiseAttendanceView.class);
                // Sends the date this screen was opened, in yyyy-MM-dd form, together with a fixed
                // module tag.
                i.putExtra("timestamp", dateFormatter_timestamp.format(calendar.getTime()));
                i.putExtra("module", "attendance_student");
                startActivity(i);

                overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
            }
        });

        my_day_wise_attendance_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), TeacherDayWiseAttendanceView.class);
                i.putExtra("id",id);
                i.putExtra("module", "attendance_student");
                startActivity(i);

                overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
            }
        });

        take_attendance_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TeacherBatches.class);
                intent.putExtra("uid",id);
                // TeacherBatches reads its uid from SQLite and checks only for an
                // INTENT_STUDENT_MODULE extra, which is not set here, so its back and up actions
                // finish and return to this menu.
                intent.putExtra("INTENT_TEACHER_PROFILE","INTENT_TEACHER_PROFILE");
                startActivity(intent);
                overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
            }
        });

    }

    /**
     * Left empty so the system back button does nothing.
     */
    @Override
    public void onBackPressed() {

    }
}
