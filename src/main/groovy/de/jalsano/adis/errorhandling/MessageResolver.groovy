/*
 * Builds one shared resolver that loads the error and Excel message bundles for the language set
 * in the active configuration, and turns a message key plus placeholder map into text. getInstance
 * creates the instance and calls init once. init reads the language key and loads both bundles,
 * and only logs a loading failure. Both resolve methods look up the key and fill placeholders from
 * the map; on any exception they log it and return a fixed fallback text instead of throwing.
 */
package de.jalsano.adis.errorhandling

import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings

import org.apache.commons.lang3.text.StrSubstitutor
import org.apache.log4j.Logger

/**
 * Diese Klasse übernimmt die Verwaltung und Ermittlung der Nachrichen zu den gespeicherten Keys
 *
 * Bei erstmaliger Benutzung wird die in der aktiven Konfiguration eingestellte Sprache ermittelt und die zugehörigen ResourceBundle geladen
 *
 * Darüber hinaus lädt diese Klasse die Nachrichten
 *
 */

class MessageResolver {

    private final static Logger logger = Logger.getLogger(MessageResolver)

    /**
     * ResourceBundle für die Nachrichten-Ermittlung an ErrorMessageBeans
     */
    private ResourceBundle errorMessages
    /**
     * ResourceBundle für die Nachrichten-Ermittlung an ExcelBeans
     */
    private ResourceBundle excelMessages

    /**
     * Created and initialised on the first getInstance call and reused after that.
     */
    private static MessageResolver singleton

    /**
     * Methode, die ein Message-Key erwartet und unter der aktiven Spracheinstellung die zugehörige Nachrichten zurückgibt
     */
    String resolveErrorMessage(String key, Map<String, String> placeHolders) {
        // Returned when the bundle is null, the key is missing or substitution fails, because
        // every such exception is caught below.
        String message = "Error in Adis File Processing"
        try {
            message = errorMessages.getString(key)
            message = StrSubstitutor.replace(message, placeHolders)
        } catch(Exception e) {
            logger.error("Fehler in Adis-Datei-Verarbeitung : Konnte ErrorMessageBean-Key ${key} nicht auflösen", e)
        }

        return message
    }

    String resolveExcelMessage(String key, Map<String, String> placeHolders) {
        String message = "Error in Adis File Processing"
        try {
            message = excelMessages.getString(key)
            message = StrSubstitutor.replace(message, placeHolders)
        } catch(Exception e) {
            logger.error("Fehler in Adis-Datei-Verarbeitung : Konnte ExcelMessage-Key ${key} nicht auflösen", e)
        }

        return message
    }


    /**
     * Initialisiert die MessageResolver-Klasse. Lädt hierbei die zu verwaltenden ResourceBundles
     */
    private void init() {
        String languageKey = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_Message.KEY_MESSAGE_LANG)

        try {
            // If the error bundle fails to load, the exception skips the Excel bundle as well, so
            // both stay null and later lookups return the fallback text.
            loadErrorMessages(new Locale(languageKey))
            loadExcelMessages(new Locale(languageKey))

        } catch(Exception e) {
            logger.error("Could not load message property files", e)
        }

    }


    private void loadExcelMessages(Locale locale) {

        // ResourceBundle.getBundle falls back to the default locale or the base bundle when no
        // file matches, and throws MissingResourceException if none exists.
        excelMessages = ResourceBundle.getBundle("excelMessages", locale)

    }



    private void loadErrorMessages(Locale locale) {

        errorMessages = ResourceBundle.getBundle("errorMessages", locale )

    }

    private static String getErrorMessageFileName(Locale locale) {
        return "errorMessages" + "_" + locale.language + ".properties"
    }

    private static String getExcelMessagesFileName(Locale locale) {
        return "excelMessages" + "_" + locale.language + ".properties"
    }

    static MessageResolver getInstance() {
        // Only the first call constructs and initialises; later calls return the same instance.
        if(singleton == null) {
            singleton = new MessageResolver()
            singleton.init()
        }

        return singleton
    }


}
