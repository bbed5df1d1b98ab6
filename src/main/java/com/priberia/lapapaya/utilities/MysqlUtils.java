/*
 * Converts between MySQL-style text values and Java types: DATETIME and DATE strings into Date
 * objects, and the strings "1" and "0" to and from boolean.
 */
package com.priberia.lapapaya.utilities;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MysqlUtils {
    private final static String TAG = "MysqlUtils";

    /**
     * Parses in the default time zone with Locale.US. On a ParseException it logs and returns
     * null, so a date-only string yields null here.
     */
    public static Date javaDateFromSqlDateTime(String mySqlDateTime) {
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            date = formatter.parse(mySqlDateTime);
        } catch (ParseException e) {
            Log.e(TAG, "Error en parse javaDateFromSQLDateTime", e);
        }

        return date;
    }

    /**
     * Yields midnight of the given day. Because parse reads from the start of the string, a full
     * datetime string also succeeds and its time part is ignored.
     */
    public static Date javaDateFromSqlDate(String mySqlDate) {
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            date = formatter.parse(mySqlDate);
        } catch (ParseException e) {
            Log.e(TAG, "Error en parse javaDateFromSQLDate", e);
        }

        return date;
    }

    /**
     * Only the exact strings "1" and "0" are accepted. Anything else, such as "true" or " 1",
     * throws IllegalArgumentException, and a null value throws from equals.
     */
    public static boolean stringToBool(String value) {
        boolean boolValue = false;
        if (value.equals("1")) {
            boolValue = true;
        } else if (value.equals("0")) {
            boolValue = false;
        } else {
            throw new IllegalArgumentException(value + " no es boolean. Solo se permite 1 o 0");
        }

        return boolValue;
    }

    /**
     * Inverse of stringToBool, so its output always parses back.
     */
    public static String boolToString(boolean value) {
        return value ? "1" : "0";
    }
}
