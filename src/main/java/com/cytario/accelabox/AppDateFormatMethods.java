/*
 * Turns Date values into display strings or clock numbers, and parses one text layout back into a
 * Date. Each method builds its own SimpleDateFormat on every call, so no formatter state is shared
 * between callers or threads. Every formatting method checks for a null date first and returns an
 * empty string, or 0 for the numeric getters. Patterns without an explicit locale use the device's
 * default locale and time zone.
 */
package com.cytario.accelabox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppDateFormatMethods {

    /**
     * "HH" is the 24-hour clock, so the result is 0 to 23. 14:05 gives 14 and 00:30 gives 0. A
     * null date gives 0.
     */
    public static int getHoursHH(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("HH");
        if (date == null) {
            return 0;
        }
        return Integer.parseInt(display.format(date));
    }

    /**
     * Minutes within the hour, 0 to 59, parsed back from the two-digit "mm" text: 14:05 gives 5. A
     * null date also gives 0, the same as an exact hour.
     */
    public static int getMinutesmm(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("mm");
        if (date == null) {
            return 0;
        }
        return Integer.parseInt(display.format(date));
    }

    /**
     * The locale's AM/PM marker, for example "PM" for 14:05 in an English locale.
     */
    public static String getDisplayAMPM(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("a");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    /**
     * 12-hour clock without the marker: 14:05 and 02:05 both give "02:05", so pair it with
     * getDisplayAMPM when the half of the day matters.
     */
    public static String getDisplayTimehhmm(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("hh:mm");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    /** The 24-hour clock, as durations are kept: 00:50 is fifty minutes. */
    public static String getDisplayTimeHHmm(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("HH:mm");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    public static String getDisplayDateyyyyMMdd(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    /**
     * Full weekday name, then month, day and year separated by dashes.
     */
    public static String getDisplayDateEEEEMMDDYYYY(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("EEEE, MM-dd-yyyy");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    public static String getDisplayDateEEEDDMMMYYYY(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("EEE, dd MMM yyyy");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    public static String getDisplayDateEEEddMMMyyyyhhmma(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("EEE, dd MMM yyyy - hh:mm a");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    public static String getDisplayDateyyyyMMddHHmmss(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    // Get date from string format given
    public static Date getDateFromStringyyyyMMddHHmmss(String date) {
        // Returns null for null, empty or unparseable input. A parse failure is printed and
        // swallowed rather than thrown, so callers must check for null. The text must match
        // "yyyy-MM-dd HH:mm:ss" from its start, and any trailing text after the match is ignored.
        Date resultDate = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (date != null && !date.equals("")) {

            try {
                resultDate = dateFormat.parse(date);
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }

        return resultDate;
    }

    public static String getDisplayDateMMDDYYYY(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy");
        if (date == null) {
            return "";
        }
        return display.format(date);
    }

    /**
     * Digits only, with no separators, so a time of 14:05:09 ends the string with "140509". The
     * result fits in a file name.
     */
    public static String getImageDisplayDateyyyyMMddHHmmss(Date date) {
        SimpleDateFormat display = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        if (date == null) {
            return "";
        }
        return display.format(date);
    }
}
