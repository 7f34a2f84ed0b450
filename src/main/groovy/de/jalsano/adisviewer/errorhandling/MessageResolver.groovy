/*
 * Looks up localized GUI texts in the 'guiMessages' resource bundle, whose language comes from the
 * 'messages.lang' configuration key. A shared instance is created on first use and loads the
 * bundle once, and the static resolve methods delegate to it. Failed lookups are logged and
 * answered with a fixed English fallback text instead of throwing.
 */
package de.jalsano.adisviewer.errorhandling

import de.jalsano.adisviewer.usersettings.Configuration

import org.apache.commons.lang3.text.StrSubstitutor
import org.apache.log4j.Logger

class MessageResolver {
  private final static Logger logger = Logger.getLogger(MessageResolver)
  private ResourceBundle guiMessages
  private static MessageResolver singleton = null

  /**
   * Öffentliche Methode um einen Lokalisationsstring für einen key aufzulösen.
   */
  public static String resolve(String key, Map<String, String>placeHolders) {
    return getInstance().resolveGuiMessage(key, placeHolders)
  }

  public static String resolve(String key) {
    return getInstance().resolveGuiMessage(key)
  }

  private String resolveGuiMessage(String key, Map<String, String>placeHolders) {
    // This fallback is returned when lookup or substitution throws. Placeholders use ${name}
    // syntax, so the map [name: 'x'] turns '${name} fehlt' into 'x fehlt'.
    String message = 'Error in Adis File Processing'
    try {
      message = guiMessages.getString(key)
      message = StrSubstitutor.replace(message, placeHolders)
    } catch(Exception e) {
      logger.error("Fehler in Adis-Datei-Verarbeitung : Konnte ExcelMessage-Key ${key} nicht auflösen", e)
    }
    return message
  }

  private String resolveGuiMessage(String key) {
    String message = 'Error in Adis File Processing'
    try {
      message = guiMessages.getString(key)
    } catch(Exception e) {
      logger.error("Fehler in Adis-Datei-Verarbeitung : Konnte ExcelMessage-Key ${key} nicht auflösen", e)
    }
    return message
  }

  private void init() {
    // Die Configuration liefert den festgelegten String für die Spracheinstellung
    String languageKey = Configuration.getInstance().resolveStringForKey('messages.lang')

    // In Abhängigkeit von diesem String laden wir die passenden Lokalisierungsdateien
    try {
      // If loading fails, guiMessages stays null, so every later lookup returns the fallback
      // message.
      loadGuiMessages(new Locale(languageKey))
    } catch(Exception e) {
      logger.error('Could not load message property files', e)
    }
  }

  private void loadGuiMessages(Locale locale) {
    this.guiMessages = ResourceBundle.getBundle('guiMessages', locale)
  }

  public static MessageResolver getInstance() {
    // The first call builds the instance and loads the bundle, and later calls reuse it, so the
    // language is read only once per run.
    if (singleton == null) {
      singleton = new MessageResolver()
      singleton.init()
    }
    return singleton
  }
}
