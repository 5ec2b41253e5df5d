/*
 * Wraps a private SharedPreferences file holding the login flag, uid, user type and UI language.
 * Every write uses commit(), which writes to disk before it returns.
 */
package Database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the sign-in state and the chosen language in the app's preferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "iqss_session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_UID = "uid";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_LANGUAGE = "language";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn, String uid, String user_type) {
        pref.edit()
                .putBoolean(KEY_IS_LOGGED_IN, isLoggedIn)
                .putString(KEY_UID, uid)
                .putString(KEY_USER_TYPE, user_type)
                .commit();
    }

    public boolean isLoggedIn() {
        // Stays false until setLogin stores true.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public String getUserType() {
        return pref.getString(KEY_USER_TYPE, "");
    }

    public String get_language() {
        // Returns "en" when no language was ever set, or after clearall.
        return pref.getString(KEY_LANGUAGE, "en");
    }

    public void set_language(String language) {
        pref.edit().putString(KEY_LANGUAGE, language).commit();
    }

    public void clearall() {
        // This also removes the language, so get_language falls back to "en".
        pref.edit().clear().commit();
    }
}
