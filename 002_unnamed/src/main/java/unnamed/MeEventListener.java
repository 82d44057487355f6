package unnamed;

import java.util.EventListener;

/**
 * Listener of the calendar events of a dialog frame, kept in its listener list: one method for each
 * kind of event, A to W.
 */
public interface MeEventListener extends EventListener {

    void onEventA(CalendarEvent event);

    void onEventB(CalendarEvent event);

    void onEventC(CalendarEvent event);

    void onEventD(CalendarEvent event);

    void onEventE(CalendarEvent event);

    void onEventF(CalendarEvent event);

    void onEventG(CalendarEvent event);

    void onEventH(CalendarEvent event);

    void onEventI(CalendarEvent event);

    void onEventJ(CalendarEvent event);

    void onEventK(CalendarEvent event);

    void onEventL(CalendarEvent event);

    void onEventM(CalendarEvent event);

    void onEventN(CalendarEvent event);

    void onEventO(CalendarEvent event);

    void onEventP(CalendarEvent event);

    void onEventQ(CalendarEvent event);

    void onEventR(CalendarEvent event);

    void onEventS(CalendarEvent event);

    void onEventT(CalendarEvent event);

    void onEventU(CalendarEvent event);

    void onEventV(CalendarEvent event);

    void onEventW(CalendarEvent event);
}
