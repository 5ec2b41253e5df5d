/*
 * Holds app-wide settings: notification ids, the global topic name, registration and update event
 * names, and the server API and calendar web addresses. The address fields and
 * appendNotificationMessages are not final, so code can change them at runtime.
 */
package dorlenix;

public class appconfig {
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String TOPIC_GLOBAL = "global";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String UPDATE_COMPLETE ="updateComplete";
    public static String api_url ="https://sis.campus-portal.example/android.php?r=androidApi/index";
    public static String google_calendar_api_url="http://calendar.google.com/calendar/r/eventedit";
    public static String outlook_calendar_api_url="https://outlook.live.com/calendar/view/month";
    public static String apple_calendar_api_url="https://www.icloud.com/";

    public static boolean appendNotificationMessages =false;
}
