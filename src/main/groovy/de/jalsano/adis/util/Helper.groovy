/*
 * Static helpers that turn raw tokens into display text: integer addition that passes null
 * through, digit-only date and time strings rendered for display, and decimal parsing and
 * formatting. The language-dependent methods read the message language from ActiveConfiguration on
 * each call and build a fresh DecimalFormat from it, so no formatter state is shared between
 * calls.
 */
package de.jalsano.adis.util

import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings

import java.math.BigDecimal
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Helper {

    /**
     * Yields null rather than throwing when the argument is null.
     */
    static Integer plus1(Integer i) {
        return (i != null) ? i + 1 : null
    }

    /**
     * A null in either operand makes the result null.
     */
    static Integer plus(Integer i, Integer j) {
        return (i != null && j != null) ? i + j : null
    }

    static String convertNumberToDate(String token, String pattern) {

        // The pattern is matched case-insensitively; a null or unknown pattern returns the token
        // unchanged.
        switch(pattern?.toUpperCase()) {
            case ["JJJJMMTT", "CCYYMMDD"]:
                String javaPattern = "yyyyMMdd"
                SimpleDateFormat formatter = new SimpleDateFormat(javaPattern)
                // Lenient parsing rolls out-of-range fields over, so "20240230" becomes 1 March
                // 2024; an unparsable token throws ParseException to the caller.
                formatter.setLenient(true)
                Date parsed = formatter.parse(token)
                return (DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN)).format(parsed)

            case ["JJJJMMTTHHMMSS", "CCYYMMDDHHMMSS"]:
                String javaPattern = "yyyyMMddHHmmss"
                SimpleDateFormat formatter = new SimpleDateFormat(javaPattern)
                formatter.setLenient(true)
                Date parsed = formatter.parse(token)
                return (DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.GERMAN)).format(parsed)

            case ["HHMMSS"]:
                String javaPattern = "HHmmss"
                SimpleDateFormat formatter = new SimpleDateFormat(javaPattern)
                formatter.setLenient(true)
                Date parsed = formatter.parse(token)
                // Unlike the date branches, the time is formatted in the default locale.
                return (DateFormat.getTimeInstance(DateFormat.MEDIUM)).format(parsed)

            default:
                return token
        }
    }

    static BigDecimal parseLocalPatternToBigDecimal(String token) {
        String languageKey = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_Message.KEY_MESSAGE_LANG)
        DecimalFormat df = new DecimalFormat()
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale(languageKey)))
        df.setParseBigDecimal(true)

        try {
            // Parsing stops at the first unparsable character, so trailing text is ignored; a null
            // or unparsable token is caught and yields null.
            return (BigDecimal) df.parse(token)
        }
        catch(Exception ignored) {
            return null
        }
    }

    static BigDecimal parseGermanPatternToBigDecimal(String token) {
        DecimalFormat df = new DecimalFormat()
        // With German symbols, "1.234,5" parses to 1234.5.
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMAN))
        df.setParseBigDecimal(true)

        try {
            return (BigDecimal) df.parse(token)
        }
        catch(Exception ignored) {
            return null
        }
    }

    static String convertNumber(String token, Integer resolution) {

        String languageKey = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_Message.KEY_MESSAGE_LANG)

        DecimalFormat df = new DecimalFormat()
        df.setMaximumFractionDigits(resolution)
        df.setMinimumFractionDigits(resolution)
        df.setGroupingUsed(false)
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale(languageKey)))
        df.setParseBigDecimal(true)

        // A parse failure is not caught here and propagates.
        BigDecimal parsed = (BigDecimal)df.parse(token)
        // the token carries `resolution` implied decimal places
        parsed = parsed.movePointLeft(resolution)

        // For token "12345", resolution 2 and a German language key, 12345 becomes 123.45 and is
        // formatted as "123,45".
        return df.format(parsed)
    }

    static String formatBigDecimalToLocalPattern(BigDecimal value) {

        String languageKey = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_Message.KEY_MESSAGE_LANG)

        DecimalFormat df = new DecimalFormat()
        // The default pattern keeps at most three fraction digits, so longer values are rounded.
        df.setGroupingUsed(false)
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale(languageKey)))
        df.setParseBigDecimal(true)

        return df.format(value)
    }

}
