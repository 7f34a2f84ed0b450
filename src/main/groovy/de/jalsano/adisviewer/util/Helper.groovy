/*
 * Converts fixed-format text tokens into display strings and numbers: integer arithmetic that
 * tolerates null, date and time tokens reformatted by pattern name, and decimal text parsed or
 * formatted with German symbols or with those of the language under "messages.lang", which is read
 * on each call.
 */
package de.jalsano.adisviewer.util

import de.jalsano.adisviewer.usersettings.Configuration

import java.math.BigDecimal
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat

class Helper {

    static Integer plus1(Integer i){
        if (i != null) {
            i + 1
        } else {
            null
        }
    }

    /**
     * Null if either operand is null, so a missing value carries through instead of raising an
     * exception.
     */
    static Integer plus(Integer i, Integer j){
        if ((i != null) && (j != null)) {
            i + j
        } else {
            null
        }
    }

    static String convertNumberToDate(String token, String pattern){
        String javaPattern
        // Matching ignores case; a null or unknown pattern falls to default and returns the token
        // unchanged.
        switch (pattern?.toUpperCase()) {
            case ["JJJJMMTT", "CCYYMMDD"]:
                javaPattern = "yyyyMMdd"
                SimpleDateFormat formatter = new SimpleDateFormat(javaPattern)
                // Lenient parsing rolls out-of-range fields over, so month 13 becomes January of
                // the next year; unparseable text still throws ParseException.
                formatter.setLenient(true)
                Date parsed = formatter.parse(token)
                return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN).format(parsed)
            case ["HHMMSS"]:
                javaPattern = "HHmmss"
                SimpleDateFormat formatter = new SimpleDateFormat(javaPattern)
                formatter.setLenient(true)
                Date parsed = formatter.parse(token)
                return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(parsed)
            default:
                return token
        }
    }

    static BigDecimal parseLocalPatternToBigDecimal(String token){
        String languageKey = Configuration.getInstance().resolveStringForKey("messages.lang")
        DecimalFormat df = new DecimalFormat()
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale(languageKey)))
        df.setParseBigDecimal(true)
        try {
            // Trailing non-numeric text is ignored; a token with no leading number, or a null
            // token, gives null.
            df.parse(token)
        } catch (Exception e) {
            null
        }

    }

    static BigDecimal parseGermanPatternToBigDecimal(String token){
        DecimalFormat df = new DecimalFormat()
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMAN))
        df.setParseBigDecimal(true)
        try {
            df.parse(token)
        } catch (Exception e) {
            null
        }
    }

    /**
     * With German symbols and resolution 2, "12345" parses to 12345, shifts to 123.45 and is
     * formatted as "123,45".
     */
    static String convertNumber(String token, Integer resolution){
        String languageKey = Configuration.getInstance().resolveStringForKey("messages.lang")
        DecimalFormat df = new DecimalFormat()
        df.setMaximumFractionDigits(resolution)
        df.setMinimumFractionDigits(resolution)
        df.setGroupingUsed(false)
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale(languageKey)))
        df.setParseBigDecimal(true)
        BigDecimal parsed = df.parse(token)
        // the token carries an implied decimal point "resolution" digits from the right
        parsed = parsed.movePointLeft(resolution)
        df.format(parsed)
    }

    static String formatBigDecimalToLocalPattern(BigDecimal value){
        String languageKey = Configuration.getInstance().resolveStringForKey("messages.lang")
        DecimalFormat df = new DecimalFormat()
        df.setGroupingUsed(false)
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(new Locale(languageKey)))
        df.setParseBigDecimal(true)
        df.format(value)
    }
}
