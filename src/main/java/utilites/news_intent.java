/*
 * Shows one news item from intent extras: header, date, body, author and a round badge with the
 * header's first letter. The base context is switched to the session language before creation, and
 * the user type is read from the local user table in onCreate and again in onStart. Any toolbar
 * item and the back key leave by two extras. The dashboard flag opens the home tab, the
 * notification flag opens the modules tab, and otherwise the news screen opens.
 */
package utilites;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import fragments.news;

import java.util.HashMap;
import java.util.Locale;

import support.FontTypeface;
import support.Warning;

public class news_intent extends AppCompatActivity{
    private String user_type;
    private LinearLayout root;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface italicTypeface;
    /**
     * Fixed background colour for the header-letter badge.
     */
    private int color= Color.parseColor("#D74037");
    private FontTypeface typefaces;
    private String INTENT_STUDENT_DASHBOARD;
    private String NOTIFICATION_INTENT;
    private Warning warning;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Applies the session language: sets the JVM default locale, then updates resources in the
     * API-specific way.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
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
        setContentView(R.layout.feed_news_new);
        // Only user_type is kept; the handler is closed right after the read.
        SQLiteHandler sqLiteHandler=new SQLiteHandler(getApplicationContext());
        HashMap<String,String> user=sqLiteHandler.getUserDetails();
        user_type=user.get("user_type");
        sqLiteHandler.close();
        // Typefaces come from the shared FontTypeface helper, so news text matches the other
        // screens.
        typefaces =new FontTypeface(this);
        headerTypeface= typefaces.getHeaderTypeface();
        subheaderTypeface= typefaces.getSubheaderTypeface();
        descriptionTypeface= typefaces.getDescriptionTypeface();
        italicTypeface= typefaces.getItalicTypeface();
         TextView header=(TextView)findViewById(R.id.header);
         TextView date=(TextView)findViewById(R.id.date);
         TextView content=(TextView)findViewById(R.id.content);
         TextView posted_by=(TextView)findViewById(R.id.posted_by);
         ImageView stamp=(ImageView)findViewById(R.id.stamp);
        posted_by.setTypeface(italicTypeface);
        header.setTypeface(headerTypeface);
        date.setTypeface(descriptionTypeface);
        content.setTypeface(descriptionTypeface);
        Bundle bundle=getIntent().getExtras();
        // getExtras is assumed non-null; without extras this throws.
        NOTIFICATION_INTENT =bundle.getString("NOTIFICATION_INTENT");
        // Lets a long news body scroll inside its TextView.
        content.setMovementMethod(new ScrollingMovementMethod());
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.news));
        Intent intent=getIntent();
        header.setText(intent.getStringExtra("header"));
        date.setText(intent.getStringExtra("date"));
        content.setText(intent.getStringExtra("content"));
        posted_by .setText(intent.getStringExtra("created_by"));
        // The header extra must be present because trim is called on it. For "  exam results" the
        // badge shows "E", and a blank header gives a badge with no letter.
        stamp.setImageDrawable(TextDrawable.builder().beginConfig().width(50).height(50).bold().toUpperCase().endConfig()
                .buildRound(intent.getStringExtra("header").trim().isEmpty() ? "" : intent.getStringExtra("header").trim().substring(0, 1).toString(), color));
        // Non-null when opened from the student dashboard; it takes priority over
        // NOTIFICATION_INTENT on exit.
        INTENT_STUDENT_DASHBOARD=intent.getStringExtra("INTENT_STUDENT_DASHBOARD");

     }
    @Override
    protected void onStart() {
        super.onStart();

        SQLiteHandler sqLiteHandler=new SQLiteHandler(getApplicationContext());
        HashMap<String,String> user=sqLiteHandler.getUserDetails();
        user_type=user.get("user_type");
        sqLiteHandler.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This screen inflates no menu of its own, so this handler routes every item by the launch
        // flags.
        if(INTENT_STUDENT_DASHBOARD !=null) {
            Intent intent = new Intent(news_intent.this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            if (NOTIFICATION_INTENT != null) {
                Intent intent = new Intent(news_intent.this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help", "help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }else {
                Intent intent = new Intent(this, news.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // super runs first and finishes this activity; the destination below is then started from
        // the finishing activity.
        super.onBackPressed();
        if(INTENT_STUDENT_DASHBOARD !=null) {
            Intent intent = new Intent(news_intent.this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            if (NOTIFICATION_INTENT != null) {
                Intent intent = new Intent(news_intent.this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help", "help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }else {
                Intent intent = new Intent(this, news.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

    }

}
