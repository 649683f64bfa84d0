/*
 * EventLibrary.calcTime must give 120sec for 11:59:00 to 12:01:00, a span across noon.
 */
package com.sc.netvision.lib.pbevt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EventLibraryTest {

    @Test
    public void spanAcrossNoonLastsTwoMinutes() {
        assertEquals("120sec", EventLibrary.calcTime("20240315115900,20240315120100"));
    }
}
