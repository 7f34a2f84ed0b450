/*
 * Checks each resolved item's file value against the minimum and maximum from its data dictionary
 * item model, and collects one error bean per failed check. validate pairs each resolved item with
 * the file value item that has the same item index, then runs two numeric bound checks and a
 * single-letter check. handleError resolves the message text, logs it and appends a FAILED error
 * to the shared list. The list decides the boolean result.
 */
package de.jalsano.adis.validator

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.errorhandling.SimpleResultBean
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.parser.filedata.FileValueDataItemBean
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.resolver.ResolvedItemBean
import de.jalsano.adis.util.Helper

import java.math.BigDecimal

import org.apache.commons.lang3.StringUtils
import org.apache.log4j.Logger

class ValueMinMaxValidator {

	private static final Logger logger = Logger.getLogger(ValueMinMaxValidator.class)

	/**
	 * Validates that the value of each value item lies within the
	 * minimum and maximum specified in the data dictionary item. If minimum
	 * and maximum are both single letters, the value must be one of them.
	 * @param resolvedEntity The resolved entity
	 * @param valueData The file value data
	 * @return SimpleResultBean with value true, if no constraint is violated
	 */
	static SimpleResultBean<Boolean> validate(ResolvedEntityBean resolvedEntity, FileValueDataBean valueData) {
		List<ErrorMessageBean> errorMessages = []

		resolvedEntity.resolvedItems.each { ResolvedItemBean resolvedItem ->
			FileValueDataItemBean valueItem = valueData?.valueItems?.find { it.itemIndex == resolvedItem.fromFile.itemIndex }
			String itemValue = valueItem?.value
			String minimumValue = resolvedItem.fromDataDictionary?.itemModel?.minimum
			String maximumValue = resolvedItem.fromDataDictionary?.itemModel?.maximum

			// The file value is parsed with the local number pattern, but the dictionary bounds
			// use the German pattern, so each side follows its own decimal separator.
			BigDecimal valueParsed = Helper.parseLocalPatternToBigDecimal(itemValue)
			BigDecimal minimumParsed = Helper.parseGermanPatternToBigDecimal(minimumValue)
			BigDecimal maximumParsed = Helper.parseGermanPatternToBigDecimal(maximumValue)

			// 1.a) check minimum (numeric)
			if (valueParsed != null && minimumParsed != null && minimumParsed.compareTo(valueParsed) == 1) {
				String formattedMinimum = Helper.formatBigDecimalToLocalPattern(minimumParsed)
				String formattedValue = Helper.formatBigDecimalToLocalPattern(valueParsed)
				def placeHolders = ["itemValue": formattedValue, "itemName": resolvedItem.getExtendedValue(), "ddiNumber": resolvedItem.fromFile.ddiNumber, "entityNumber": resolvedEntity.entityNumber, "dataDict": resolvedEntity.dataDict, "minimum": formattedMinimum]
				// The marked length is end minus start, so start 4 and end 9 give 5.
				handleError(valueData.lineIndex, valueItem.columnStartIndex, valueItem.columnEndIndex - valueItem.columnStartIndex, 'errorMessage.validation.tooSmall', placeHolders, errorMessages)
			}

			// 1.b) check maximum (numeric)
			if (valueParsed != null && maximumParsed != null && valueParsed.compareTo(maximumParsed) == 1) {
				String formattedMaximum = Helper.formatBigDecimalToLocalPattern(maximumParsed)
				String formattedValue = Helper.formatBigDecimalToLocalPattern(valueParsed)
				def placeHolders = ["itemValue": formattedValue, "itemName": resolvedItem.getExtendedValue(), "ddiNumber": resolvedItem.fromFile.ddiNumber, "entityNumber": resolvedEntity.entityNumber, "dataDict": resolvedEntity.dataDict, "maximum": formattedMaximum]
				handleError(valueData.lineIndex, valueItem.columnStartIndex, valueItem.columnEndIndex - valueItem.columnStartIndex, 'errorMessage.validation.tooBig', placeHolders, errorMessages)
			}

			// 2.) check min & max (both are single letters)
			if (isSingleLetter(minimumValue) && isSingleLetter(maximumValue)) {
				List<Character> allowedChars = [minimumValue.charAt(0), maximumValue.charAt(0)]
				Boolean valid = (isSingleLetter(itemValue) && allowedChars.contains(itemValue.charAt(0)))
				if (!valid) {
					def placeHolders = ["itemValue": itemValue, "itemName": resolvedItem.getExtendedValue(), "ddiNumber": resolvedItem.fromFile.ddiNumber, "entityNumber": resolvedEntity.entityNumber, "dataDict": resolvedEntity.dataDict, "minimum": minimumValue, "maximum": maximumValue]
					// Inside the each closure, return only ends this item's iteration, and the
					// loop continues with the next item.
					return handleError(valueData.lineIndex, valueItem?.columnStartIndex, valueItem ? valueItem.columnEndIndex - valueItem.columnStartIndex : null, 'errorMessage.validation.invalidChar', placeHolders, errorMessages)
				}
			}
		}

		// Every error built by handleError has status FAILED, so the result is false exactly when
		// at least one error was recorded.
		Boolean invalid = errorMessages.any { it.status == ErrorMessageStatus.FAILED }
		return new SimpleResultBean<Boolean>(
				errorMessages: errorMessages,
				value: !invalid
		)
	}

	/**
	 * Accepts exactly one character for which Character.isLetter is true; null, empty strings,
	 * digits and longer strings fail.
	 */
	private static Boolean isSingleLetter(String value) {
		return (!StringUtils.isEmpty(value) && value.length() == 1 && Character.isLetter(value.charAt(0)))
	}

	private static void handleError(Integer lineIndex, Integer columnIndex, Integer columnLength, String errorMessageKey, Map<String, String> placeHolders, List<ErrorMessageBean> errors) {
		// Line and column are stored zero-based but shown one-based in the message.
		Map<String, String> messagePlaceHolders = ["lineNumber": Helper.plus1(lineIndex), "columnNumber": Helper.plus1(columnIndex)]
		// The caller's placeholders are merged in afterwards, so on a duplicate key the caller's
		// value overwrites these.
		messagePlaceHolders << placeHolders
		String message = MessageResolver.getInstance().resolveErrorMessage(errorMessageKey, messagePlaceHolders)
		logger.info(message)
		ErrorMessageBean error = new ErrorMessageBean(lineIndex: lineIndex, columnIndex: columnIndex, columnLength: columnLength, status: ErrorMessageStatus.FAILED, message: message)
		errors << error
	}
}
