/*
 * Lets a user ask the server for a password-reset email. The locale is applied at attach time the
 * same way as the other screens, from the session language. Pressing send rejects an empty field
 * with an inline error; otherwise connect_to_server posts the text to appconfig.api_url with
 * Volley. The single progress dialog created in onCreate is then switched to an error or success
 * state depending on the response. Cancel, the back key and a confirmed success all return to
 * login with CLEAR_TOP.
 */
package com.jaltetor.iqss;

import Database.SessionManager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

public class Forget_Password extends AppCompatActivity implements View.OnClickListener{
TextView input_emailTextView,cancel;
private Button sent;
/**
 * Created once in onCreate as a progress dialog and reused; connect_to_server changes its type and
 * title for each result.
 */
SweetAlertDialog pDialog;
/**
 * Colour applied through a span to the inline "check input" error text.
 */
int errorMessageColor=Color.WHITE;
private ForegroundColorSpan fgcspan;
private SpannableStringBuilder ssbuilder;
private FontTypeface typeface;
private Typeface headerTypeface;
private Typeface subheaderTypeface;
private Typeface descriptionTypeface;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Takes the stored language, makes it the JVM default and applies it with the API-appropriate
     * method, returning the context to attach.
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
@SuppressLint("NewApi")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		// let the layout extend beyond the screen bounds
		getWindow().setFlags(512, 512);
        TextView heading=(TextView)findViewById(R.id.header2);
	    typeface=new FontTypeface(this);
		headerTypeface=typeface.getHeaderTypeface();
		subheaderTypeface=typeface.getSubheaderTypeface();
		descriptionTypeface=typeface.getDescriptionTypeface();
        sent=(Button)findViewById(R.id.sent);
		cancel=(TextView)findViewById(R.id.cancel);
		input_emailTextView=(TextView)findViewById(R.id.input_emailTextView);
		heading.setTypeface(subheaderTypeface);
		sent.setTypeface(headerTypeface);
		cancel.setTypeface(descriptionTypeface);
		input_emailTextView.setTypeface(headerTypeface);
		sent.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// The dialog must exist before any click, because connect_to_server uses it straight away.
		pDialog= new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.sent){
			String email=input_emailTextView.getText().toString();
			// Only an exactly empty string is rejected; text made only of spaces is still sent to
			// the server.
			if(email.equals("")){
				fgcspan = new ForegroundColorSpan(errorMessageColor);
				String check_input=this.getResources().getString(R.string.check_input);
				ssbuilder = new SpannableStringBuilder(check_input);
				// The span covers the whole message, from 0 to its length, so all of the error
				// text takes errorMessageColor.
				ssbuilder.setSpan( fgcspan,0,check_input.length(), 0);
				input_emailTextView.setError(ssbuilder);
			} else{
				connect_to_server(email);
			}
		}else if(v.getId()==R.id.cancel){
			Intent in = new Intent(Forget_Password.this, login.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}

	@Override
	public void onBackPressed() {
	// super.onBackPressed finishes this activity first, then login is brought forward with
	// CLEAR_TOP.
	super.onBackPressed();
	Intent in = new Intent(Forget_Password.this, login.class);
	in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(in);
	overridePendingTransition(R.anim.in, R.anim.out);
	}
	void connect_to_server(final String input)
	{
		// The same dialog is reset to a progress state, with a bar colour and title, before each
		// request is sent.
		pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this,R.color.progress_bar));
		pDialog.setTitleText(getResources().getString(R.string.sending_mail));
		pDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jObj = null;
						try {
							jObj = new JSONObject(response);
							String status = jObj.getString("status");
							// An "error" status is expected to carry errors.login_or_email as an
							// array, and the first message in it becomes the dialog title. Any
							// other status value is shown as success.
							if (status.equals("error")) {
								pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
								JSONObject errors= jObj.getJSONObject("errors");
								JSONArray login_error= errors.getJSONArray("login_or_email");
								pDialog.setTitleText(login_error.get(0).toString());
								input_emailTextView.setText("");
							} else {
								pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
								// Confirming the success dialog dismisses it and opens login,
								// clearing the activities above it.
								pDialog.setTitleText(getResources().getString(R.string.email_send_success)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismissWithAnimation();
										Intent in = new Intent(getApplicationContext(), login.class);
										in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(in);
										overridePendingTransition(R.anim.in, R.anim.out);
									}
								});

							}
						} catch (JSONException e) {
							// Reached when the body is not JSON or an expected key is missing; the
							// dialog shows the generic failure text and the field is cleared.
							e.printStackTrace();
								pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
								pDialog.setTitleText(getResources().getString(R.string.email_send_failed));
								input_emailTextView.setText("");
						}

						Log.d("volly", "Register Response: " + response.toString());
					}
				},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Runs on network or HTTP failure; the dialog becomes an error, the field is
				// cleared and a short toast is also shown.
				pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText(getResources().getString(R.string.email_send_failed));
				input_emailTextView.setText("");
				Toast.makeText(getApplicationContext(),getString(R.string.invalid_request),
						Toast.LENGTH_SHORT).show();
				Log.d("volly", "Registration Error: " + error.getMessage());
			}
		}){

			// Volley sends these as the POST form body: the action tag "lostPassword" and the
			// entered login or email.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("tag", "lostPassword");
				params.put("login_or_email", input);
				return params;
			}

		};

		// A new request queue is created for each call.
		Volley.newRequestQueue(this).add(stringRequest);
	}
}
