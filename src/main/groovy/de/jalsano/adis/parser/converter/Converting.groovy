/*
 * Converts fixed-width columns of a text line into an Integer, a trimmed String or a LineStatus,
 * each wrapped in a SimpleResultBean that holds either a value or error messages. Each converter
 * first cuts the column out with substring, then checks the token, then parses it. Every failure
 * goes through handleError, which resolves a message for a key, logs it and adds a FAILED
 * ErrorMessageBean to the caller's list. On any failure the value is null, so callers must check
 * errorMessages. The methods are static and share only the logger.
 */
package de.jalsano.adis.parser.converter

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.errorhandling.SimpleResultBean
import de.jalsano.adis.parser.tokenvalues.LineStatus
import de.jalsano.adis.util.Helper
import org.apache.commons.lang3.StringUtils
import org.apache.log4j.Logger

/**
 * Converts the String within a substring ( = a column) into another type by using a built in parser.
 * 
 * @see {@link SimpleResultBean}
 */
class Converting {

	private static final Logger logger = Logger.getLogger(Converting.class)

	/**
	 * Parses the given line at {@code columnIndex} with {@code tokenSize}
	 * as an integer or returns error messages if there are any errors.
	 * @param line line which should be parsed
	 * @param columnIndex start index of the column
	 * @param tokenSize size of the column
	 * @param lineIndex index of the line, starts with zero
	 * @return simple bean containing a list of errors and the converted value.
	 */
	public static SimpleResultBean<Integer> toInteger(String line, Integer columnIndex, Integer tokenSize, Integer lineIndex){

		String token = null
		List<ErrorMessageBean> errorMessages = []

		// End index for substring, which excludes it: column 3 with size 4 covers characters 3 to
		// 6.
		Integer endIndex = Helper.plus(columnIndex, tokenSize)
		try{
			// A column that runs past the end of the line throws here and is reported as out of
			// bounds, so no partial token is ever parsed.
			token = line.substring(columnIndex, endIndex)
		}catch(Exception e){ // stringindex out of bounds error
			handleError(lineIndex, columnIndex, tokenSize, "errorMessage.parsing.columnOutOfBounce",
					["columnNumberLowerBound" : Helper.plus1(columnIndex), "columnNumberUpperBound" : endIndex],
					errorMessages)
			return new SimpleResultBean<Integer>(value : null, errorMessages : errorMessages)
		}

		// Once substring succeeds, the token is exactly tokenSize characters long, so it can only
		// be empty here when tokenSize is zero.
		if (StringUtils.isEmpty(token)){
			handleError(lineIndex, columnIndex, tokenSize, "errorMessage.parsing.tokenSizeMisMatch",
					["token" : token, "tokenSize" : tokenSize], errorMessages)
			return new SimpleResultBean<Integer>(value : null, errorMessages : errorMessages)
		}

		try{
			// Trimming allows blank padding, so "  42" gives 42; an all-blank column trims to ""
			// and ends in the notANumber error, as does "4 2".
			Integer result = Integer.parseInt(token.trim())
			return new SimpleResultBean<Integer>(value : result, errorMessages : [])
		}catch(Exception e){
			handleError(lineIndex, columnIndex, tokenSize, "errorMessage.parsing.notANumber",
					["token" : token], errorMessages)
			return new SimpleResultBean<Integer>(value : null, errorMessages : errorMessages)
		}
	}

	/**
	 * Parses the given line at {@code columnIndex} with {@code tokenSize}
	 * as a string or returns error messages if there are any errors, i.e. wrong columnwidth.
	 * @param line line which should be parsed
	 * @param columnIndex start index of the column
	 * @param tokenSize size of the column
	 * @param lineIndex index of the line, starts with zero
	 * @return simple bean containing a list of errors and the converted value.
	 */
	public static SimpleResultBean<String> toString(String line, Integer columnIndex, Integer tokenSize, Integer lineIndex){

		String token = null
		List<ErrorMessageBean> errorMessages = []

		Integer endIndex = Helper.plus(columnIndex, tokenSize)
		try{
			token = line.substring(columnIndex, endIndex)
		}catch(Exception e){ // stringindex out of bounds error
			handleError(lineIndex, columnIndex, tokenSize, "errorMessage.parsing.columnOutOfBounce",
					["columnNumberLowerBound" : Helper.plus1(columnIndex), "columnNumberUpperBound" : endIndex],
					errorMessages)
			return new SimpleResultBean<String>(value : null, errorMessages : errorMessages)
		}

		// An empty token from a zero-size column is reported as a size mismatch, not as a valid
		// empty string.
		if (StringUtils.isEmpty(token) || token.length() != tokenSize){
			handleError(lineIndex, columnIndex, tokenSize, "errorMessage.parsing.tokenSizeMisMatch",
					["token" : token, "tokenSize" : tokenSize], errorMessages)
			return new SimpleResultBean<String>(value : null, errorMessages : errorMessages)
		}

		// The value is trimmed, so a blank column yields an empty string rather than null.
		return new SimpleResultBean<String>(errorMessages : [], value : token.trim())
	}

	/**
	 * Parses the status from the second character of {@code line}.
	 * @param line line which containts the status.
	 * @param lineIndex index of the line,startswith zero.
	 * @return simple bean containing a list of errors and the converted status.
	 */
	public static SimpleResultBean<LineStatus> toStatus(String line, Integer lineIndex){

		LineStatus result = null

		List<ErrorMessageBean> errorMessages = []
		
		Boolean invalid = false
		try{
			// The status is the single character at index 1; a line shorter than two characters
			// throws and is caught below.
			result = LineStatus.resolveStatusFromSymbol(line.substring(1, 2))
		}catch(Exception e){  // status is missing
			invalid = true
		}
		
		// An unknown symbol that resolves to null counts as invalid as well, through Groovy truth.
		invalid = invalid || (!result)
		
		if (invalid){
			// The error is tied to column index 1 with length 1, the fixed position of the status
			// character.
			handleError(lineIndex, 1, 1, "errorMessage.parsing.invalidStatus",
				[:], errorMessages)
			return new SimpleResultBean<LineStatus>(value : null, errorMessages : errorMessages)
		}
		

		return new SimpleResultBean<LineStatus>(value : result, errorMessages : [])
	}

	/**
	 * Creates a new fitting error messages and handle it within a unified way by adding the
	 * related line and column number.
	 * @param placeHolders placeholders like token/columnnumber/columnlength or other variable informations
	 * @param errors list of error messages.
	 */
	private static void handleError(Integer lineIndex, Integer columnIndex, Integer columnLength,
	String errorMessageKey, Map<String,String> placeHolders, List<ErrorMessageBean> errors){

		// Base placeholders are built from the zero-based indices through Helper.plus1.
		Map<String,?> messagePlaceHolders = ["lineNumber" : Helper.plus1(lineIndex), "columnNumber" : Helper.plus1(columnIndex)]
		// Merging with leftShift means a caller key with the same name overwrites the base
		// placeholder.
		messagePlaceHolders << placeHolders // add the given map of key-value pairs

		String message = MessageResolver.getInstance().resolveErrorMessage(errorMessageKey, messagePlaceHolders)
		logger.info(message)
		ErrorMessageBean error = new ErrorMessageBean(lineIndex : lineIndex, columnIndex : columnIndex,
				columnLength : columnLength, status : ErrorMessageStatus.FAILED, message : message)
		// The caller's list is changed in place, and the caller then returns that same list in its
		// result bean.
		errors << error
	}

}
