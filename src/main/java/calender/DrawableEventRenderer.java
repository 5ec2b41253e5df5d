/*
 * Fills the agenda row for DrawableCalendarEvent items. getEventLayout names the row layout,
 * getRenderType ties this renderer to that event class, and render puts the title, time range,
 * description and location into the row's views. The title colour depends on whether the title
 * equals the localized no-events string. The location block is hidden when the location is empty.
 */
package calender;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.render.EventRenderer;
import com.jaltetor.iqss.R;

import java.text.SimpleDateFormat;

public class DrawableEventRenderer extends EventRenderer<DrawableCalendarEvent> {

    @Override
    public void render(View view, DrawableCalendarEvent event) {

        final TextView textView = (TextView) view.findViewById(R.id.view_agenda_event_title);
        final TextView locationView = (TextView) view.findViewById(R.id.view_agenda_event_location);
        final TextView descriptionView = (TextView) view.findViewById(R.id.view_agenda_event_discription);
        final TextView timetv = (TextView) view.findViewById(R.id.view_agenda_event_time);
        final LinearLayout discliner=(LinearLayout)view.findViewById(R.id.view_agenda_event_description_container);
        final LinearLayout locliner=(LinearLayout)view.findViewById(R.id.view_agenda_event_location_container);
        // The description container is always shown, and near the end its background takes the
        // event colour, so every row is tinted even when the description is empty.
        discliner.setVisibility(View.VISIBLE);


        descriptionView.setText(event.getDescription());
        // hh:mm a gives a 12-hour time with an AM/PM marker in the default locale. For example,
        // 9:05 to 14:30 shows as 09:05 AM - 02:30 PM in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        timetv.setText(sdf.format(event.getStartTime().getTime()) +" - "+sdf.format(event.getEndTime().getTime()));
        // This black is replaced below by the no-events check, which sets the final title colour.
        textView.setTextColor(view.getResources().getColor(android.R.color.black));
        textView.setText(event.getTitle());
        locationView.setText(event.getLocation());
        // The location must be non-null, and an empty string hides the whole location container
        // instead of leaving a blank line.
        if(event.getLocation().length()>0) {

            locliner.setVisibility(View.VISIBLE);
            locationView.setText(event.getLocation());
        }else{
            locliner.setVisibility(View.GONE);
        }
        // A row whose title matches the localized no-events string keeps black text, and real
        // events get the theme text colour.
        if(event.getTitle().equals(view.getResources().getString(R.string.agenda_event_no_events))) {
            textView.setTextColor(view.getResources().getColor(android.R.color.black));
        }
        else{
            textView.setTextColor(view.getResources().getColor(R.color.theme_text_icons));

        }
        discliner.setBackgroundColor(event.getColor());
        locationView.setTextColor(view.getResources().getColor(R.color.theme_text_icons));
    }

    @Override
    public Class<DrawableCalendarEvent> getRenderType() {
        return DrawableCalendarEvent.class;
    }

    @Override
    public int getEventLayout() {
        return R.layout.view_agenda_drawable_event;
    }
}
