/*
 * Defines string keys for user settings, grouped by area in nested classes, plus the contract an
 * implementation must provide to read values by key as boolean or string, replace a value, and add
 * JDBC URLs to a property. Callers pass these constants instead of literal keys.
 */
package de.jalsano.adis.usersettings

interface Settings {

    static class KeyFor_Database{
        public static final String KEY_JDBC_URL = "jdbcUrl"
    }
    static class KeyFor_Message{
        public static final String KEY_MESSAGE_LANG = "messages.lang"
    }

    static class KeyFor_AdisFile{
        public static final String ENCODING= "adisfile.encoding"
    }

    static class KeyFor_ExcelOutput {
        public static final String KEY_COLOR_ON = "exceloutput.colorOn"
        public static final String KEY_SHOW_ERROR_LINES= "exceloutput.dataSheets.showErrorLines"
    }

    static class KeyFor_DisplayEntityItemNaming {
        public static final String KEY = 'display.naming.itemEntity'
        public static final String KEY_OUTPUT_LANG = 'display.naming.itemEntity.language'


        /**
         * Holds the two strings kept alongside KEY for the entity item naming setting.
         */
        static class Values {
            public static final String NAME = "name"
            public static final String IDENTIFIER = "identifier"
        }
    }

    static class KeyFor_DataDictionary {
        public static final String KEY_DUMP_TIME= "dataDictionary.dumpTime"
        public static final String KEY_EXTERNAL_DD = "dataDictionary.pathToExtDD"
    }

    static class KeyFor_DDCredentials {
        public static final String KEY_DD_USER = "ddCredentials.ddUser"
        public static final String KEY_DD_PASS = "ddCredentials.ddPass"
    }

    /**
     * The return type is primitive boolean, so an implementation cannot return null and must map a
     * missing key to true or false.
     */
    boolean resolveBooleanForKey(String key)
    String resolveStringForKey(String key)
    /**
     * Values are written only as strings, so boolean settings are stored as text.
     */
    void updateValueForKey(String key, String newValue)
    void addJdbcUrlToProperty()
    void addExtJdbcUrlToProperty()

}
