/*
 * Checks MysqlUtils' conversions between the database's string forms and Java values. Each date
 * parser accepts only its own format and returns null for anything else, and booleans map only to
 * and from 1 and 0.
 */
package com.priberia.lapapaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priberia.lapapaya.utilities.MysqlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MysqlUtilsTest {

    @Test
    public void datesConvertFromTheirSqlFormsAndAMismatchGivesNull() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(MysqlUtils.javaDateFromSqlDateTime("2015-03-01 13:45:10"));
        assertEquals(2015, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(13, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, calendar.get(Calendar.SECOND));
        // A date without a time does not match the datetime form, so the result is null rather
        // than midnight.
        assertNull(MysqlUtils.javaDateFromSqlDateTime("2015-03-01"));

        Date date = MysqlUtils.javaDateFromSqlDate("2015-03-01");
        calendar.setTime(date);
        assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
        // A plain date comes back at hour 0.
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
        assertNull(MysqlUtils.javaDateFromSqlDate("01/03/2015"));
    }

    @Test
    public void booleansAreExactlyOneOrZero() {
        assertTrue(MysqlUtils.stringToBool("1"));
        assertFalse(MysqlUtils.stringToBool("0"));
        assertEquals("1", MysqlUtils.boolToString(true));
        assertEquals("0", MysqlUtils.boolToString(false));
        try {
            MysqlUtils.stringToBool("true");
            // This is reached only when no exception was thrown; the catch below takes
            // IllegalArgumentException alone, so this AssertionError fails the test.
            throw new AssertionError("\"true\" was taken as a boolean");
        } catch (IllegalArgumentException expected) {
            // The message names the rejected input and states that only 1 or 0 is allowed.
            assertEquals("true no es boolean. Solo se permite 1 o 0", expected.getMessage());
        }
    }
}
