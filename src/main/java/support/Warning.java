/*
 * Shows an error panel inside a host LinearLayout supplied by the caller. The panel is either a
 * no-data message or a no-connection message with a retry control that calls back through the
 * callback interface. show inflates error_layout into a fresh centred wrapper, picks the visible
 * views by choice, swaps out any wrapper it added before, and makes the host visible. remove only
 * hides the host.
 */
package support;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

public class Warning {
    Activity activity;
    LinearLayout linearLayout;
    callback retry;
    /**
     * Wrapper added by the most recent show call; keeping it lets the next call remove it, so this
     * instance leaves at most one wrapper in the host.
     */
    View shownWarning;

    public interface callback {
        public void retry();

    }

    public Warning(Activity activity, LinearLayout linearLayout, callback retry) {
        this.activity = activity;
        this.linearLayout = linearLayout;
        this.retry = retry;
    }

    /**
     * A choice of 1 selects the no-data layout; any other value selects the no-connection layout
     * with the retry control.
     */
    public void show(String title, String text, final int choice) {
        Log.e("warning", "called");
        // This local shadows the field, so this.linearLayout below always means the host and the
        // bare name means the new wrapper.
        LinearLayout linearLayout = new LinearLayout(activity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);

        // Inflating with a null parent drops the layout's root layout params, so the view takes
        // the wrapper's defaults when it is added.
        View view_load = LayoutInflater.from(activity).inflate(R.layout.error_layout, null);

        TextView no_date_text_view = (TextView) view_load.findViewById(R.id.no_date_textview);
        no_date_text_view.setTextSize(13.0f);
        no_date_text_view.setTextColor(Color.parseColor("#c1c1c0"));
        TextView no_internet_text_view = (TextView) view_load.findViewById(R.id.no_internet_textview);
        no_internet_text_view.setTextSize(13.0f);
        no_internet_text_view.setTextColor(Color.parseColor("#c1c1c0"));
        ImageView no_internet_image_view = (ImageView) view_load.findViewById(R.id.noInternetImageView);
        ImageView no_data_image_view = (ImageView) view_load.findViewById(R.id.noDateImageView);
        TextView retry_text_view = (TextView) view_load.findViewById(R.id.retry);
        retry_text_view.setTextSize(13.0f);
        retry_text_view.setTextColor(Color.parseColor("#c1c1c0"));

        if (choice == 1) {
            no_date_text_view.setVisibility(View.VISIBLE);
            no_date_text_view.setText(text);
            retry_text_view.setVisibility(View.GONE);
            no_internet_text_view.setVisibility(View.GONE);
            no_internet_image_view.setVisibility(View.GONE);
            // Activity.getDrawable exists only from API 21. On older devices the image and its
            // visibility stay as the XML declares them.
            if (Build.VERSION.SDK_INT >= 21) {
                no_data_image_view.setImageDrawable(activity.getDrawable(R.drawable.ic_magnifying_glass));
                no_data_image_view.setVisibility(View.VISIBLE);

                // These maximums are in pixels, not dp.
                no_data_image_view.setMaxHeight(30);
                no_data_image_view.setMaxWidth(30);
            }


        } else {
            no_internet_text_view.setVisibility(View.VISIBLE);
            retry_text_view.setVisibility(View.VISIBLE);
            no_internet_text_view.setText(text);
            no_internet_image_view.setVisibility(View.VISIBLE);
            no_date_text_view.setVisibility(View.GONE);
            no_data_image_view.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 21) {
                no_internet_image_view.setImageDrawable(activity.getDrawable(R.drawable.no_item));

                no_internet_image_view.setMaxHeight(100);
                no_internet_image_view.setMaxWidth(100);
            }


        }
        // Set in both branches, although for choice 1 the retry view is hidden and cannot be
        // tapped.
        retry_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                retry.retry();

            }
        });
        linearLayout.addView(view_load);


        // Removing the previous wrapper keeps repeated show calls from stacking panels in the
        // host.
        if (shownWarning != null) {
            this.linearLayout.removeView(shownWarning);
        }
        shownWarning = linearLayout;
        this.linearLayout.addView(linearLayout);

        this.linearLayout.setVisibility(View.VISIBLE);

    }

    public void remove() {
        // Hides the whole host, including any other children, but leaves shownWarning inside it;
        // the next show replaces it.
        this.linearLayout.setVisibility(View.GONE);
    }
}
