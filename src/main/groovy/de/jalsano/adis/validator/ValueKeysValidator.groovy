/*
 * Checks each resolved item of an entity against its codeset. The item's value is found in the
 * file row by item index and compared with the codeset keys: as BigInteger when the data
 * dictionary marks the item type "N", as plain keys otherwise. Each mismatch becomes a FAILED
 * error message carrying its line and column position. validate collects these through handleError
 * into one list and returns true only when none failed.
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

import org.apache.log4j.Logger

/**
 * Validates that a value is an existing key (for a key / value pair)
 * in the codeset of its item.
 */
class ValueKeysValidator {

    private final static Logger logger = Logger.getLogger(ValueKeysValidator.class)

    /**
     * Tries to find each item value in the keys of the item's codeset
     * @return result with the collected error messages and true if no error failed
     */
    static SimpleResultBean<Boolean> validate(ResolvedEntityBean resolvedEntity, FileValueDataBean valueData) {
        List<ErrorMessageBean> errorMessages = []
        resolvedEntity.resolvedItems.each { ResolvedItemBean resolvedItem ->
            Boolean isNumeric = resolvedItem.fromDataDictionary?.itemModel?.dataType == "N"

            FileValueDataItemBean valueItem =
                    valueData?.valueItems?.find { it.itemIndex == resolvedItem.fromFile.itemIndex }

            // With no codeset or no keys, allowedKeys is falsy and the item passes unchecked. For
            // a numeric item, a key of 3 and a file value "003" both become BigInteger 3 and
            // match, where a string comparison would not.
            List allowedKeys = resolvedItem.fromDataDictionary?.itemModel?.codeSetModel?.keyModelSet?.collect {
                isNumeric ? BigInteger.valueOf(it.key as long) : it.key
            }

            // a value made only of "?" counts as empty
            Boolean isEmptyValue = valueItem?.value?.every { it == "?"}
            Boolean valid = true
            if( allowedKeys && !isEmptyValue ) {
                valid = allowedKeys.contains( isNumeric ? (valueItem?.value?.isBigInteger() ? valueItem.value as BigInteger : null) : valueItem?.value)
            }
            if( !valid ) {
                // This return only ends the current item's closure pass, so validation goes on
                // with the next item. The error's length is the value's column span, if the line has the value.
                return handleError(valueData.lineIndex, valueItem?.columnStartIndex,
                        valueItem ? valueItem.columnEndIndex - valueItem.columnStartIndex : null,
                        "errorMessage.key.notValid",
                        [actualValue: valueItem?.value,
                         ddiNumber: resolvedItem.fromFile.ddiNumber,
                         dataDict: resolvedEntity.dataDict,
                         itemName: resolvedItem.getExtendedValue(),
                         codeset: resolvedItem?.fromDataDictionary?.itemModel?.codeSetModel?.codeSet],
                        errorMessages)
            }
            return null
        }
        // handleError always records FAILED, so the result is false exactly when at least one item
        // produced an error.
        Boolean invalid = errorMessages.any { it.status == ErrorMessageStatus.FAILED }
        return new SimpleResultBean( errorMessages: errorMessages, value: !invalid )
    }

    private static void handleError(Integer lineIndex, Integer columnIndex, Integer columnLength,
                                    String errorMessageKey, Map<String, String> placeHolders,
                                    List<ErrorMessageBean> errors) {
        // The given place holders override line and column number of the same name
        Map messagePlaceHolders = [lineNumber: Helper.plus1(lineIndex), columnNumber: Helper.plus1(columnIndex)]
        messagePlaceHolders << placeHolders
        // The resolved text is logged at info level and stored on the error bean with the same
        // line and column indexes.
        String message = MessageResolver.getInstance().resolveErrorMessage(errorMessageKey, messagePlaceHolders)
        logger.info(message)
        ErrorMessageBean error = new ErrorMessageBean(
                lineIndex: lineIndex,
                columnIndex: columnIndex,
                columnLength: columnLength,
                status: ErrorMessageStatus.FAILED,
                message: message)
        errors << error
    }
}
