/*
 * Reads the input file path and a few options from JVM system properties, stores the options in
 * the shared ActiveConfiguration, and then hands the file to AdisExcelFileCreator to write an
 * Excel file. The path is resolved first, and execute stops quietly if that fails. Each option
 * that is missing or not in its allowed list falls back to a default and logs an info message.
 * Every option is written to the configuration before the Excel file is created, so the creator
 * sees the final settings. Failures are logged rather than rethrown, so the program ends normally
 * even when nothing is produced.
 */
package de.jalsano.adis;

import de.jalsano.adis.excel.export.AdisExcelFileCreator;
import de.jalsano.adis.logger.Log4jExceptionHandler;
import de.jalsano.adis.usersettings.ActiveConfiguration;
import de.jalsano.adis.usersettings.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class Main {
	private final static Logger logger = Logger.getLogger(Main.class);
	
	/**
	 * These names are read with System.getProperty, so they are passed as -D options on the JVM
	 * command line, not as program arguments.
	 */
	private final static String FILE = "FILE";
	private static final String OUTPUTDIR = "OUTPUTDIR";
	private static final String NAMING = "NAMING";
	private static final String NAMING_LANG = "NAMING_LANG";
	private static final String SHOW_ERROR_LINES="SHOW_ERROR_LINES";
	private static final String SHOW_COLOR = "SHOW_COLOR";
	
	/**
	 * The data-dictionary property names are public; the credential names are only read when
	 * EXT_DD is set.
	 */
	public static final String EXT_DD = "EXT_DD";
	public static final String DD_USER = "DD_USER";
	public static final String DD_PASS = "DD_PASS";

	/**
	 * The default handler is installed before any work starts, so uncaught exceptions on other
	 * threads also reach the Log4j logger.
	 */
	public static void main(String[] args) {
		try {
			Thread.setDefaultUncaughtExceptionHandler(new Log4jExceptionHandler());	

			execute();

		} catch (Exception e) {
			logger.error("Fehler bei Ausfuehrung des Programms", e);
		}
	}

	private static void execute() throws Exception {
		// Check File
		File file = checkFilePath();  // System Property "FILE"
		// A null file means the mandatory FILE property could not be resolved, and the error has
		// already been logged.
		if(file==null) {
			return;
		}

		// Check Naming-Labels
		String naming = checkOptionalValue(NAMING, "name", Arrays.asList("identifier","name"));		

		// Check Naming-Language
		String namingLanguage = checkOptionalValue(NAMING_LANG, "de", Arrays.asList("de","en"));
		
		// Check ErrorLines
		String showErrorLines=checkOptionalValue(SHOW_ERROR_LINES, "false", Arrays.asList("true","false"));
		
		// Check Color
		String showColor=checkOptionalValue(SHOW_COLOR, "true", Arrays.asList("true","false"));
		
		// Setting Configuration
		ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY, naming);
		// The values stored here are always members of their allowed lists or the defaults, for
		// example "de" when NAMING_LANG is "fr".
		ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY_OUTPUT_LANG, namingLanguage);
		ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_ExcelOutput.KEY_SHOW_ERROR_LINES, showErrorLines);
		ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_ExcelOutput.KEY_COLOR_ON, showColor);

		// DD-Information
		String ddUser=null; 
		String ddPass=null;
		
		// The empty-string default makes the equals check below work when EXT_DD is absent.
		String extDDPath = checkOptionalValue(EXT_DD, ""); 
		if(!extDDPath.equals("")) {
			// When no external dictionary is given, user and password stay null and null is
			// written to the configuration below.
			ddUser = checkOptionalValue(DD_USER, ddUser);
			ddPass = checkOptionalValue(DD_PASS, ddPass);
		}
		
		// Setting Configuration fuer DD-Information
		ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DataDictionary.KEY_EXTERNAL_DD, extDDPath);
		ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_USER, ddUser);
		ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_PASS, ddPass);
		
		// Check output directory
		String outputDirectory = checkOptionalValue(OUTPUTDIR, file.getAbsoluteFile().getParentFile().getAbsolutePath()); 

		// Create Excel
		try {
			// Errors from Excel creation are logged together with both paths and are not passed
			// on.
			AdisExcelFileCreator.createExcelForAdisFile(file.getAbsolutePath(), outputDirectory);
		} catch (Exception e) {
			String errorMessage = String.format("Fehler beim Erstellen der Adis-Datei : %s ins Verzeichnis : %s", file.getAbsolutePath(), outputDirectory);
			logger.error(errorMessage, e);
		}
	}

	private static File checkFilePath() {
		String filePath = null;
		try {
			// When FILE is not set, getProperty returns null rather than throwing, so that case is
			// handled by the next block.
			filePath = System.getProperty(FILE);
		} catch (Exception e) {
			String errorMessage = String.format("Pflicht-Parameter : %s nicht uebergeben. Programm-Abbruch.", FILE);
			logger.error(errorMessage);
			return null;			
		}
		try {
			// new File(null) throws NullPointerException, which is caught below, logged, and
			// turned into a null return.
			File file = new File(filePath);
			return file;
		} catch (Exception e) {
			String errorMessage = String.format("Konnte den Pfad : %s nicht aufloesen als Pflicht-Parameter fuer '%s'. Programm-Abbruch.",filePath , FILE);
			logger.error(errorMessage);
			return null;			
		}
	}

	/**
	 * Throwing is only a way to reach the catch block, which logs and keeps the default; for
	 * example, SHOW_COLOR=yes is not in the allowed list, so "true" is returned.
	 */
	private static String checkOptionalValue(String environmentVariable, String defaultValue, List<String> allowedValues) {
		String result = defaultValue;
		try {
			String arg = System.getProperty(environmentVariable);
			if(StringUtils.isEmpty(arg) || !allowedValues.contains(arg)) {
				throw new Exception();
			} else {
				result = arg;
			}
		} catch (Exception e) {
			String infoMessage = String.format("Optionaler Parameter : %s nicht uebergeben oder ungueltig. Verwende den Default-Wert : %s", environmentVariable, defaultValue);
			logger.info(infoMessage, e);
		}
		return result;
	}
	
	/**
	 * The same as the check above but without an allowed list, so any non-empty value is accepted
	 * as is.
	 */
	private static String checkOptionalValue(String environmentVariable, String defaultValue) {
		String result = defaultValue;
		try {
			String arg = System.getProperty(environmentVariable);
			if(StringUtils.isEmpty(arg)) {
				throw new Exception();
			} else {
				result = arg;
			}
		} catch (Exception e) {
			String infoMessage = String.format("Optionaler Parameter : %s nicht uebergeben oder ungueltig. Verwende den Default-Wert : %s", environmentVariable, defaultValue);
			logger.info(infoMessage, e);
		}
		return result;
	}
}
