/*
 * Defines the preference keys that the viewer keeps between sessions and returns the single user
 * Preferences node they live in. Most keys have a matching _DEFAULT constant that can serve as the
 * fallback argument of a Preferences getter.
 */
package de.jalsano.adisviewer.usersettings

import java.util.prefs.Preferences

/**
 * Die Klasse mit den Präferenzen und Informationen zur grafischen Oberflaeche, 
 * die ADISviewer ueber Sessions hinaus speichern soll.
 */
public class Prefs {
	
	/**
	 * Der Pfad, in dem zuletzt eine Datei geoeffnet wurde
	 */
	public static final String FILE_OPEN_PATH = "FILE_OPEN_PATH"
	public static final String FILE_OPEN_PATH_DEFAULT = "/"
	
	/**
	 * Der Pfad, in dem zuletzt eine Digitale Einheit geoeffnet wurde
	 */
	public static final String DD_OPEN_PATH = "DD_OPEN_PATH"
	public static final String DD_OPEN_PATH_DEFAULT = "/"
	
	/**
	 * Pfad, in dem Exportdateien gespeichert werden
	 */
	public static final String XLS_EXPORT_DIR = "XLS_EXPORT_DIR"
	public static final String XLS_EXPORT_DIR_DEFAULT ="/"
	

	/**
	 * Sollen DD-Dateien in einem externen Verzeichnis gesucht werden
	 */
	public static final String EXT_DD_OPEN  = "EXT_DD_OPEN"
	public static final boolean EXT_DD_OPEN_DEFAULT = false

	/**
	 * Boolean, die angibt, ob die Entity Namen im Display stehen sollen 
	 */
	public static final String DISPLAY_ENTITY_NAMING = "DISPLAY_ENTITY_NAMING"
	
	/**
	 * Um die Stage wieder so zu restaurieren, wie zu Beginn der vorherigen Session
	 */
	public static final String WINDOW_HEIGHT = "WINDOW_HEIGHT"
	public static final int WINDOW_HEIGHT_DEFAULT = 600
	public static final String WINDOW_WIDTH = "WINDOW_WIDTH"
	public static final int WINDOW_WIDTH_DEFAULT = 1000
	public static final String WINDOW_IS_MAXIMIZED = "WINDOW_IS_MAXIMIZED"
	public static final boolean WINDOW_IS_MAXIMIZED_DEFAULT = false
	
	
	/**
	 * Die Zugangsdaten fuer den EXT_DD-Systemzugang
	 */
	public static final String EXT_DD_USER = "EXT_DD_USER"
	/**
	 * EXT_DD_USER and EXT_DD_PASS have no default constant here, so a getter reading them must
	 * supply its own fallback.
	 */
	public static final String EXT_DD_PASS = "EXT_DD_PASS"
	
	private static Preferences prefs = null

	/**
	 * Liefert das Preferences Objekt fuer die Session
	 * 
	 * @return Preferences Objekt fuer die Session
	 */
	public static Preferences get() {
		
		// The node is looked up on the first call, and every later call returns that same object.
		if(prefs == null) {
			
			// The path has no leading slash, so it is resolved relative to the user root as a
			// child node named .adis.
			prefs = Preferences.userRoot().node(".adis")
		}
		return prefs
		
	}
}
