/*
 * Holds the app-wide constant keys and settings as interface fields. These are shared-preference
 * names, intent extra keys, JSON payload keys, the teacher and student user-type values, the
 * request header name for the auth key, and retry timings. Classes read them directly, as
 * ScheduledService does for the preference file, the auth key and the header name.
 */
package support;

public interface AppConstants {
    String SCHOOL_NAME = "SCHOOL_NAME";
    String IMAGE_URL = "IMAGE_URL";

    String TEACHER = "teacher";

    String STUDENT = "student";

    //SHARED-PREFERENCES-----------------------------------------------------------------------//
    String IMAGE_MODE = "IMAGE_MODE";
    /**
     * Name of the SharedPreferences file; ScheduledService opens it in private mode to read the
     * value stored under AUTH_KEY.
     */
    String SHARE_KEY = "SHARE_KEY";
    //API KEY-----------------------------------------------------------------------//
    String AUTH_KEY = "AUTH_KEY";

    //INTENTS-----------------------------------------------------------------------//
    String INTENT_STUDENT_DASHBOARD = "INTENT_STUDENT_DASHBOARD";
    String INTENT_TEACHER_DASHBOARD = "INTENT_TEACHER_DASHBOARD";
    String INTENT_TEACHER_PROFILE = "INTENT_TEACHER_PROFILE";
    String INTENT_STUDENT_MODULE = "INTENT_STUDENT_MODULE";
    String INTENT_TEACHER_MODULE = "INTENT_TEACHER_MODULE";
    String LOG_INTENT = "LOG_INTENT";

    /**
     * HTTP header name under which the stored auth key is sent with each request.
     */
    String AUTH_TAG = "Authorization-Key";

    String USERNAME = "USERNAME";
    //JSON DATA-----------------------------------------------------------------------//
    String TEACHER_JSON_DATA = "TEACHER_JSON_DATA";
    String STUDENT_JSON_DATA = "STUDENT_JSON_DATA";
    String TEACHER_PROFILE_JSON = "TEACHER_PROFILE_JSON";
    String STUDENT_PROFILE_JSON = "STUDENT_PROFILE_JSON";
    String PARENT_PROFILE_JSON = "PARENT_PROFILE_JSON";
    String PARENT_UID = "PARENT_UID";
    String STUDENT_UID = "STUDENT_UID";
    String PARENT_JSON_DATA = "PARENT_JSON_DATA";
    String TEACHER_UID = "TEACHER_UID";
    int RETRY_TIME = 500000;
    int NUMBER_OF_RETRY = 0;

    String ABOUT_US = "http://www.campus-portal.example/";
    String PRIVACY_LINK = "http://www.campus-portal.example/";
    String HELP_LINK = "http://www.campus-portal.example/";
    String MAIL_INTENT = "MAIL_INTENT";
    String INTENT_MAIL_DASHBOARD = "INTENT_MAIL_DASHBOARD";
    String INTENT_ADMIN_MODULE = "INTENT_ADMIN_MODULE";
    String NOTIFICATION_INTENT = "NOTIFICATION_INTENT";
    int NOTIFY_RETRY_TIME = 9000000;
}
