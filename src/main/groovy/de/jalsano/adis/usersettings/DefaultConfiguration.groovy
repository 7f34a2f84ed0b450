/*
 * Loads settings from a classpath properties file into one in-memory table and serves string and
 * boolean lookups from it. After loading, the constructor always computes an H2 JDBC URL and
 * stores it under the database key, replacing any value from the file. Later calls change values
 * in memory only.
 */
package de.jalsano.adis.usersettings

import de.jalsano.adis.Main

import org.apache.commons.lang3.BooleanUtils
import org.apache.log4j.Logger

/**
 * Standardklasse fuer die Adis Konfigurationsdaten
 * bezieht diese aus einer adisApplication.properties Datei
 */
class DefaultConfiguration implements Settings{

    Properties applicationProperties = new Properties()

    private static final String PROPERTY_FILE_NAME = "adisApplication.properties"

    private static final Logger logger = Logger.getLogger(DefaultConfiguration.class)

    DefaultConfiguration(){
        try{
            // Lesen der resources Datei
            InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(PROPERTY_FILE_NAME)
            applicationProperties.load(input)
            input.close()
        }
        catch(Throwable e){
            logger.error("Fehler beim Lesen der ${PROPERTY_FILE_NAME} Datei", e)
        }
        // Runs outside the try, so the JDBC URL is set even when the file could not be read.
        addJdbcUrlToProperty()
    }

    /**
     * Ueberprtueft ob eine externe H2 Datei erkannt wurde und erzeugt dann den sieentsprechenden JDBC string
     * Wurde keine erkannt, wird eine Standardurl auf den Standardpfad gesetzt.
     */
    void addJdbcUrlToProperty(){
        //checkOptionalValue gibt bei nicht-Existenz "" zurueck
        String path = Main.checkOptionalValue(Main.EXT_DD, "")
        // The external file is used only if it exists, is a regular file and has an H2 suffix.
        boolean usePath = false

        if (path != null && path != ''){
            File file = new File(path)
            if (file.exists() && file.isFile() && (path.endsWith(".h2.db") || path.endsWith(".mv.db"))){
                    usePath = true
                }
            else{
                logger.error("Die externe DataDictionary Datei ist nicht vorhanden oder muss mit '.mv.db' oder '.h2.db' enden")
            }
        }

        String jdbcUrl = null

        if (usePath){
            // Both accepted suffixes are six characters long, so "/data/dd.mv.db" becomes
            // "jdbc:h2:file:/data/dd".
            jdbcUrl = "jdbc:h2:file:" + path.substring(0, path.length()-6)
        }else{
            // Falls back to the database entry inside the archive this class was loaded from.
            jdbcUrl = "jdbc:h2:zip:" +
                    new File(
                    DefaultConfiguration
                            .class
                            .protectionDomain
                            .codeSource
                            .location
                            .toURI()
                            .path
                    ).toString() +
                    "!/ADED"
        }
        // IFEXISTS=TRUE makes H2 refuse to create a new database when none is found.
        jdbcUrl += ";IFEXISTS=TRUE;"
        applicationProperties.put(Settings.KeyFor_Database.KEY_JDBC_URL, jdbcUrl)
    }

    /**
     * Veraendert die jdbc url auf den externen DataDictionary Pfad.
     */
    void addExtJdbcUrlToProperty(){
        // Reads the path through the active provider, not necessarily this instance.
        String path = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DataDictionary.KEY_EXTERNAL_DD)
        // A path without a known suffix is used unchanged.
        if (path.endsWith(".h2.db") || path.endsWith(".mv.db")){
            path = path.substring(0, path.length()-6)
        }
        String jdbcUrl = "jdbc:h2:file:" + path
        jdbcUrl += ";IFEXISTS=TRUE;"
        applicationProperties.put(Settings.KeyFor_Database.KEY_JDBC_URL, jdbcUrl)
    }

    /**
     * Konvertiert eine Zeichenkette in einen boolean Wert.
     * Wenn ungueltig oder nicht auffindbar wird false zurueckgegeben.
     * @param key der gesuchte key string
     * @return true, wenn BooleanUtils.toBoolean den gefundenen Inhalt als wahr erkennt
     */
    boolean resolveBooleanForKey(String key){
        String value = null
        try {
            // A missing key returns null without reaching the catch.
            value = applicationProperties.get(key)
        } catch (Exception e) {
            logger.error("Konnte Property-key ${key} nicht in adisApplication.properties finden.", e)
        }

        // A null or unrecognised value gives false; only words such as "true", "yes" or "on" give
        // true.
        return BooleanUtils.toBoolean(value)
    }

    /**
     * gibt die Zeichenkette fuer einen Key zurueck
     * @param key der key string
     * @return der value string
     */
    String resolveStringForKey(String key){
        String value = null
        try {
            value = applicationProperties.get(key)
        } catch (Exception e) {
            logger.error("Konnte Property-key ${key} nicht in adisApplication.properties finden.", e)
        }
        return value
    }

    /**
     * setzt temporaer einen neuen Wert fuer einen Key
     * @param key der key string
     * @param value der value string
     */
    void updateValueForKey(String key, String value){
        // Null keys or values are ignored, leaving the existing entry untouched.
        if (key == null || value == null){
            return
        }

        applicationProperties.put(key, value)
    }
    
}
