/*
 * Shows one mailbox message whose subject, sender, date, body, avatar path and sender address all
 * arrive as intent extras. The base context is switched to the session language, and onCreate and
 * onStart both reload uid and user type from the local user table. The avatar is loaded from
 * image_path when it is non-empty, or else drawn as a round badge with the sender's first letter.
 * Toolbar items open compose to forward, reply or write. Any other item, and the back key, route
 * by two intent extras to a home tab, the modules tab or mailbox_2.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;
import com.jaltetor.iqss.compose;

import java.util.HashMap;
import java.util.Locale;

import mailbox.mailbox_2;

public class inbox_intent extends AppCompatActivity{

    /**
     * The launching intent, kept so onStart and the menu handlers can read its extras later.
     */
    Intent intent;
    TextView header,from,date,content;
    private String uid,user_type;
    private String image_path="";
    CircularImageView profile_pic;
    /**
     * Fixed background colour for the letter badge built in onCreate.
     */
    private int color=Color.parseColor("#D74037");
    private String sender_email;
    private String INTENT_STUDENT_DASHBOARD;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Applies the session language before onCreate: sets the JVM default locale, then updates
     * resources per API level.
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

    /**
     * Non-null when the screen was opened from a notification; it selects the modules tab on exit.
     */
    private String NOTIFICATION_INTENT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_intent);
        SQLiteHandler sqLiteHandler=new SQLiteHandler(getApplicationContext());
        HashMap<String,String> user=sqLiteHandler.getUserDetails();
        uid=user.get("uid");
        user_type=user.get("user_type");
        // The handler is closed right after reading, since only the two values are kept.
        sqLiteHandler.close();
        header=(TextView)findViewById(R.id.header);
        from=(TextView)findViewById(R.id.from);
        date=(TextView)findViewById(R.id.date);
        content=(TextView)findViewById(R.id.content);
        // Lets a long message body scroll inside its TextView.
        content.setMovementMethod(new ScrollingMovementMethod());
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.mailbox));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        intent=getIntent();
        Bundle bundle=intent.getExtras();
        // getExtras is assumed non-null; opening this screen without extras throws here.
        NOTIFICATION_INTENT =bundle.getString("NOTIFICATION_INTENT");
        header.setText(intent.getStringExtra("header"));
        from.setText(intent.getStringExtra("from"));
        date.setText(intent.getStringExtra("date"));
        image_path =intent.getStringExtra("image_path");
        content.setText(intent.getStringExtra("content"));
        // sender_email stays null when the extra is absent. That turns off the letter badge and
        // passes null as sender_email on reply.
        if(intent.getStringExtra("sender_email")!=null) {
            sender_email = intent.getStringExtra("sender_email");
        }
        INTENT_STUDENT_DASHBOARD =intent.getStringExtra("INTENT_STUDENT_DASHBOARD");
        profile_pic=(CircularImageView)findViewById(R.id.profile_pic);
        // A null path leaves the layout's default image. A non-empty path loads through Glide with
        // a placeholder. An empty path with a non-blank sender draws a badge: " user" trims to
        // "user", and its first letter is shown upper-case as "U".
        if(image_path !=null){
            if(! image_path.equals("")){
                Log.e("image_path", image_path);
                Glide.with(getApplicationContext()).load(image_path).placeholder(R.drawable.profile_head).dontAnimate().into(profile_pic);
            }else if(sender_email != null && !sender_email.trim().isEmpty()){
                TextDrawable drawable = TextDrawable.builder().beginConfig().width(50).height(50).bold().toUpperCase().endConfig()
                    .buildRound(sender_email.trim().substring(0, 1).toString(), color);
                profile_pic.setImageDrawable(drawable);
            }
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads the flag from the intent stored in onCreate, then refreshes uid and user type
        // from the database.
        NOTIFICATION_INTENT=intent.getStringExtra("NOTIFICATION_INTENT");
        SQLiteHandler sqLiteHandler=new SQLiteHandler(getApplicationContext());
        HashMap<String,String> user=sqLiteHandler.getUserDetails();
        uid=user.get("uid");
        user_type=user.get("user_type");
        sqLiteHandler.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Forward sends subject and body with an empty con_id. Reply sends subject, the
        // conversation id and sender address with an empty body. Compose starts blank.
        if(item.getItemId()==R.id.forward){
            Intent intent=new Intent(this,compose.class);
            intent.putExtra("subject",this.intent.getStringExtra("header"));
            intent.putExtra("compose",this.intent.getStringExtra("content"));
            intent.putExtra("con_id","");
            startActivity(intent);
        }else if(item.getItemId()==R.id.replay){
            Intent intent=new Intent(this,compose.class);
            intent.putExtra("subject",this.intent.getStringExtra("header"));
            intent.putExtra("compose","");
            intent.putExtra("con_id",this.intent.getStringExtra("con_id"));
            intent.putExtra("sender_email",sender_email);
            startActivity(intent);
        }else if(item.getItemId()==R.id.compose){
            Intent intent=new Intent(this,compose.class);
            startActivity(intent);
        }else if(INTENT_STUDENT_DASHBOARD !=null){
            Intent intent = new Intent(inbox_intent.this,UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            // The target tab is passed as the string form of its resource id; CLEAR_TOP brings
            // back an existing UserHomeActivity and closes screens above it.
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            if (NOTIFICATION_INTENT != null) {
                Intent intent = new Intent(inbox_intent.this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help", "help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }else {
                Intent intent = new Intent(this, mailbox_2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates mail_menu, which supplies the forward, reply and compose items.
        getMenuInflater().inflate(R.menu.mail_menu, menu);
        return true;
    }
    /**
     * Uses the same routing as the menu fallback, then lets super finish this activity.
     */
    @Override
    public void onBackPressed() {
        if(INTENT_STUDENT_DASHBOARD !=null){
            Intent intent = new Intent(inbox_intent.this,UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {
            if (NOTIFICATION_INTENT != null) {
                Intent intent = new Intent(inbox_intent.this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help", "help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }else {
                Intent intent = new Intent(this, mailbox_2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        super.onBackPressed();
    }


}
