/*
 * Keeps one application-wide Volley request queue and one bitmap cache, each built lazily on first
 * use. The running instance is exposed statically so screens can reach both. Every request gets a
 * tag before joining the queue.
 */
package dorlenix;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the Volley request queue and the bitmap cache the lists share.
 */
public class appcontroller extends Application {
    public static final String TAG = appcontroller.class.getSimpleName();

    private static appcontroller mInstance;
    private RequestQueue mRequestQueue;
    private LruBitmapCache mLruBitmapCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned only here, so getInstance returns null until the platform has created the
        // application.
        mInstance = this;
    }

    public static synchronized appcontroller getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context, so the queue outlives any single activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public LruBitmapCache getLruBitmapCache() {
        if (mLruBitmapCache == null) {
            mLruBitmapCache = new LruBitmapCache();
        }
        return mLruBitmapCache;
    }

    public Bitmap getBitmap(String key) {
        return getLruBitmapCache().getBitmap(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        getLruBitmapCache().putBitmap(key, bitmap);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that can be
        // matched later.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
