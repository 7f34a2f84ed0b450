/*
 * Gives one shared access point to settings from the application.properties and project.properties
 * classpath resources, plus a user Preferences node that can override the JDBC URL. getInstance
 * creates the instance and then runs init, which fills the static Properties fields that every
 * resolve method reads. The resolve methods log failures and return null or false instead of
 * throwing.
 */
package de.jalsano.adisviewer.usersettings

import java.util.prefs.Preferences

import org.apache.commons.lang3.BooleanUtils
import org.apache.log4j.Logger

/**
 * Implementiert das Singleton Pattern
 * 
 */
public class Configuration {
	private static Configuration singleton = null
	
	private static final String FILE_APPLICATION_PROPS = "application.properties"
	private static final String PROJECT_PROPS = "project.properties"

	private static final Logger logger = Logger.getLogger(Configuration.class)
	private static final Preferences preferences = Preferences.userRoot().node(Configuration.getName())	
	private static Properties projectProperties = null
	private static Properties applicationProperties = null
	

	/**
	 * Liefert Wert, der in den Preferences unter dem Schlüssel "jdbcUrl" zu finden ist.
	 *   
	 * @return Wert von "jdbcUrl"
	 */
	public String getValueForJdbcUrl() {
		// Without a stored jdbcUrl, this builds an H2 zip URL from the location this class was
		// loaded from. IFEXISTS=TRUE stops H2 from creating a new database, and DB_CLOSE_DELAY=-1
		// keeps it open until the JVM ends.
		return preferences.get("jdbcUrl" , "jdbc:h2:zip:" + new File(Configuration.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).toString() + "!/ADED;IFEXISTS=TRUE;DB_CLOSE_DELAY=-1")	
	}
	
	/**
	 * Liefert den Wert aus application.properties zum Schlüssel als Boolean.
	 * 
	 * @param key : Wert, der in Properties verwendet wird
	 * @return Boolean-Form des Wertes 
	 */
	public Boolean resolveBooleanForKey(String key) {
	
		String value = null
		try {
			value = applicationProperties.get(key)	
		} catch (Exception e) {
			logger.error("Konnte Property-key ${key} nicht in application.properties finden.", e)
		}
		// toBoolean returns true only for values such as "true", "yes" or "on", ignoring case, so
		// a missing key gives null and then false.
		return BooleanUtils.toBoolean(value)
	}

	/**
	 * Liefert den properties-Wert als String zurück, so wie er in application.properties hinterlegt wurde, oder null, falls diesen 
	 * nicht finden kann.
	 */
	public String resolveStringForKey(String key) {
		
		String value = null
		try {
			value = applicationProperties.get(key)	
		} catch (Exception e) {
			logger.error("Konnte Property-key ${key} nicht in application.properties finden.", e)
		}
		return value
	}
	
	/**
	 * Liefert den properties-Wert als String zurück, so wie er in project.properties hinterlegt wurde, oder null, falls diesen
	 * nicht finden kann.
	 */
	public String resolveStringForProjectKey(String key) {
		
		String value = null
		try {
			value = projectProperties.getProperty(key)
		} catch (Exception e) {
			logger.error("Konnte Property-key ${key} nicht in project.properties finden.", e)
		}
		return value
	}
	
	
	public void updateValueForKey(String key, String value) {
		
		if(key == null || value == null) {
			return
		}
		// Only the in-memory Properties change, so later resolveStringForKey calls see the new
		// value.
		applicationProperties.put(key, value)
	}
	
	
	/**
	 * Liest die properties-Datei aus
	 */
	private static void init() {

		applicationProperties = new Properties()
		projectProperties = new Properties()
		ClassLoader classloader = null
		InputStream input = null
		try {
			classloader = Thread.currentThread().getContextClassLoader()
			input = classloader.getResourceAsStream(FILE_APPLICATION_PROPS)
			// A missing resource makes load throw on null. Because both loads share one try, a
			// failure here leaves project.properties unread and empty.
			applicationProperties.load(input)
			input.close()
			
			input = classloader.getResourceAsStream(PROJECT_PROPS)
			projectProperties.load(input)
			input.close()
		} catch (Throwable e) {
			logger.error("Fehler beim Lesen der ${FILE_APPLICATION_PROPS} Datei", e)
		}
	}
	
	
	public static Configuration getInstance() {

		if(singleton == null) {
			singleton = new Configuration()
			init()
		}
		
		return singleton
	}
}
