// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * ISO 8601 dates, handed on to Gson's helper.
 */
public final class ISO8601Utils {
    private ISO8601Utils() {
    }

    /**
     * Formats in UTC with milliseconds, for example 2024-05-01T12:30:45.123Z.
     */
    public static String format(Date date) {
        return com.google.gson.internal.bind.util.ISO8601Utils.format(date, true);
    }

    /**
     * Parses from pos, with any number of fraction digits and a Z or an offset.
     */
    public static Date parse(String date, ParsePosition pos) throws ParseException {
        return com.google.gson.internal.bind.util.ISO8601Utils.parse(date, pos);
    }
}
