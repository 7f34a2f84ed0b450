/*
 * Holds the process-wide Settings provider, starting with the properties-file default.
 */
package de.jalsano.adis.usersettings

/**
 * Stellt den momentan verwendeten UserSettings Provider
 */
class ActiveConfiguration{
    public static Settings instance = new DefaultConfiguration()
}
