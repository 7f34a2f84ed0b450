/*
 * Checks that each resolved item whose data dictionary type is MAN or KEY has a real value in its
 * file line, and collects a failure message for each one that does not. validate pairs each
 * resolved item with the value item that has the same item index, and handleError turns each gap
 * into a located message added to a list the two methods share. The result value is true only when
 * that list holds no FAILED message.
 */
package de.jalsano.adis.validator

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.errorhandling.SimpleResultBean
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.parser.filedata.FileValueDataItemBean
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.util.Helper

import org.apache.commons.lang3.StringUtils
import org.apache.log4j.Logger

/**
 * This validator checks that a value exists for every ddi Nr whose data dictionary type is man or key.
 * A value consisting only of wildcards (? = no check possible) counts as missing.
 *
 */
class ValueTypeValidator {

    private final static Logger logger = Logger.getLogger(ValueTypeValidator)

    static SimpleResultBean<Boolean> validate(ResolvedEntityBean resolvedEntity, FileValueDataBean valueData) {
        List errorMessages = []
        resolvedEntity.resolvedItems.each { resolvedItem ->
            FileValueDataItemBean valueItem = valueData?.valueItems?.find {
                it.itemIndex == resolvedItem.fromFile.itemIndex
            }
            String type = resolvedItem.fromDataDictionary?.type
            // only validate man/key types
            if (type?.toUpperCase() in ['MAN', 'KEY']) {
                // Groovy's any walks the string character by character, so "??" counts as missing
                // while "?1" counts as present.
                Boolean valueExists = !StringUtils.isEmpty(valueItem?.value) && valueItem?.value?.any { it != '?' }
                if (!valueExists) {
                    // The message placeholders name the ddi number, the item's extended value and
                    // the entity number.
                    handleError(valueData.lineIndex, valueItem?.columnStartIndex, valueItem ? valueItem.columnEndIndex - valueItem.columnStartIndex : null, 'errorMessage.valueType.ddiNr.missing', [ddiNr: resolvedItem.fromFile.ddiNumber, itemName: resolvedItem.getExtendedValue(), ddeNr: resolvedEntity.entityNumber], errorMessages)
                }
            }
        }

        // handleError adds only FAILED messages, so one missing value makes the result false.
        Boolean invalid = errorMessages.any {
            it.status == ErrorMessageStatus.FAILED
        }

        new SimpleResultBean(
                errorMessages: errorMessages,
                value: !invalid
        )
    }

    private static void handleError(Integer lineIndex, Integer columnIndex, Integer columnLength, String errorMessageKey, Map<String, String> placeHolders, List<ErrorMessageBean> errors) {
        // The position placeholders are built first, so the caller's placeholders merged in next
        // replace any key with the same name.
        Map messagePlaceHolders = [lineNumber: Helper.plus1(lineIndex), columnNumber: Helper.plus1(columnIndex)]
        messagePlaceHolders << placeHolders
        String message = MessageResolver.getInstance().resolveErrorMessage(errorMessageKey, messagePlaceHolders)
        logger.info(message)
        ErrorMessageBean error = new ErrorMessageBean(
                lineIndex: lineIndex,
                columnIndex: columnIndex,
                columnLength: columnLength,
                status: ErrorMessageStatus.FAILED,
                message: message)
        // The message is added to the caller's list, which validate reads afterwards to decide the
        // result.
        errors << error
    }
}
