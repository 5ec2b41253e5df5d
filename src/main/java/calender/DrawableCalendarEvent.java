/*
 * Extends the agenda library's base event with a drawable resource id, and keeps that id through
 * every constructor and through copy().
 */
package calender;

import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;

import java.util.Calendar;

public class DrawableCalendarEvent extends BaseCalendarEvent {
    /**
     * Stored outside the base fields, so every constructor, including the copy constructor, has to
     * set it itself.
     */
    private int mDrawableId;

    public DrawableCalendarEvent(long id, int color, String title, String description, String location, long start, long end, int dayReference, String duration, int drawableId) {
        super(id, color, title, description, location, start, end, dayReference, duration);
        mDrawableId = drawableId;
    }

    public DrawableCalendarEvent(String title, String description, String location, int color, Calendar startTime, Calendar endTime, boolean allDay, int drawableId) {
        super(title, description, location, color, startTime, endTime, allDay);
        mDrawableId = drawableId;
    }

    /**
     * copy() goes through this constructor, so a copy stays a DrawableCalendarEvent with the same
     * drawable id and still matches the class DrawableEventRenderer returns from getRenderType().
     */
    public DrawableCalendarEvent(DrawableCalendarEvent event) {
        super(event);
        this.mDrawableId = event.getDrawableId();
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public void setDrawableId(int mDrawableId) {
        this.mDrawableId = mDrawableId;
    }

    @Override
    public CalendarEvent copy() {
        CalendarEvent event = new DrawableCalendarEvent(this);
        return event;
    }
}
