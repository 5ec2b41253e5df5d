// Stand-in for the AgendaCalendarView library's EventRenderer (com.github.tibolte:agendacalendarview,
// not served here): how one kind of event is shown in the agenda: its layout, and filling it in.
package com.github.tibolte.agendacalendarview.render;

import android.view.View;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

public abstract class EventRenderer<T extends CalendarEvent> {

    public abstract void render(View view, T event);

    public abstract int getEventLayout();

    public abstract Class<T> getRenderType();
}
