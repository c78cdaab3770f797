/*
 * Checks that Utils counts days and nights across a daylight-saving change in a fixed time zone,
 * and that capitalize keeps empty text empty. Tests may set the static Utils.DEFAULT_TIMEZONE, and
 * the method run after each test puts it back to null.
 */
package com.evvinia.flasher.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/**
 * The date and text rules of Utils.
 */
public class UtilsTest {

    @After
    public void deviceTimeZone() {
        Utils.DEFAULT_TIMEZONE = null;
    }

    @Test
    public void daysCountTheShortDayOfADaylightSavingChange() {
        Utils.DEFAULT_TIMEZONE = TimeZone.getTimeZone("Europe/Paris");
        Calendar from = Utils.getCalendar(null);
        from.set(2026, Calendar.MARCH, 28, 12, 0);
        Calendar to = Utils.getCalendar(null);
        to.set(2026, Calendar.MARCH, 30, 12, 0);

        // Paris moves its clocks forward on 29 March 2026, so noon to noon spans only 47 hours. It
        // still counts three days (28, 29 and 30) and two nights.
        assertEquals(3, Utils.getDays(from.getTime(), to.getTime()));
        assertEquals(2, Utils.getNightsBetween(from.getTime(), to.getTime()));
    }

    @Test
    public void capitalizeKeepsAnEmptyText() {
        assertEquals("", Utils.capitalize(""));
    }
}
