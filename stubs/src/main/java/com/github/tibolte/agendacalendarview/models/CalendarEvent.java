// Stand-in for the AgendaCalendarView library's event model (com.github.tibolte:agendacalendarview,
// not served here): what an event in the agenda is, as the app's events read and copy it.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public interface CalendarEvent {
    String getTitle();

    String getDescription();

    String getLocation();

    int getColor();

    Calendar getStartTime();

    Calendar getEndTime();

    CalendarEvent copy();
}
