/*
 * Validates one resolved definition line against the data dictionary. If the line's entity is
 * absent from the dictionary, it records a FAILED message. Otherwise it compares each resolved
 * item's field size and resolution from the file with the dictionary's item model, and records
 * INFO messages for missing or differing values. handleError resolves each message text, logs it
 * and appends it to a list shared through one validate call. The line counts as valid only when no
 * FAILED message was collected, so item findings never make it invalid.
 */
package de.jalsano.adis.validator

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.errorhandling.SimpleResultBean
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.util.Helper
import org.apache.log4j.Logger

class DefinitionLineValidator {
    private static final Logger logger = Logger.getLogger(DefinitionLineValidator.class)

    static SimpleResultBean<Boolean> validate(ResolvedEntityBean resolvedEntity) {

        List errorMessages = []

        // A null resolvedEntity skips both branches, giving an empty message list and a valid
        // result.
        if (resolvedEntity != null && resolvedEntity.entity == null) {
            handleError(ErrorMessageStatus.FAILED, resolvedEntity.lineIndex, null, null, "errorMessage.validation.missingValue.dataDictionary.entity", [entityNumber: resolvedEntity.entityNumber, dataDict: resolvedEntity.dataDict], errorMessages)
        }

        if (resolvedEntity != null && resolvedEntity.entity != null) {
            resolvedEntity?.resolvedItems?.each {
                // Safe navigation yields null when the item has no dictionary match or model, so
                // that case is reported as missing rather than as a mismatch.
                Integer allowedLength = it.fromDataDictionary?.itemModel?.len
                Integer allowedResolution = it.fromDataDictionary?.itemModel?.resolution

                Integer actualLength = it.fromFile.fieldSize
                Integer actualResolution = it.fromFile.resolution

                // Length
                if (allowedLength == null) {
                    // Unlike the other item checks, this one passes no column index or length.
                    handleError(ErrorMessageStatus.INFO, resolvedEntity.lineIndex, null, null, "errorMessage.validation.missingValue.dataDictionary.item.len", [ddiNumber: it.fromFile.ddiNumber, dataDict: resolvedEntity.dataDict, itemName: it.getExtendedValue()], errorMessages)
                } else if (allowedLength != actualLength) {
                    handleError(ErrorMessageStatus.INFO, resolvedEntity.lineIndex, it.fromFile.columnStartIndex, it.fromFile.fieldSize, "errorMessage.validation.misMatchingValue.dataDictionary.item.fieldSize", [allowedLength: allowedLength, actualLength: actualLength, ddiNumber: it.fromFile.ddiNumber, dataDict: it.fromDataDictionary.dataDict, itemName: it.getExtendedValue()], errorMessages)
                }

                // Resolution
                if (allowedResolution == null) {
                    handleError(ErrorMessageStatus.INFO, resolvedEntity.lineIndex, it.fromFile.columnStartIndex, it.fromFile.fieldSize, "errorMessage.validation.missingValue.dataDictionary.item.resolution", [ddiNumber: it.fromFile.ddiNumber, dataDict: resolvedEntity.dataDict, itemName: it.getExtendedValue()], errorMessages)
                } else if (allowedResolution != actualResolution) {
                    handleError(ErrorMessageStatus.INFO, resolvedEntity.lineIndex, it.fromFile.columnStartIndex, it.fromFile.fieldSize, "errorMessage.validation.misMatchingValue.dataDictionary.item.resolution", [actualResolution: actualResolution, allowedResolution: allowedResolution, ddiNumber: it.fromFile.ddiNumber, dataDict: it.fromDataDictionary.dataDict, itemName: it.getExtendedValue()], errorMessages)
                }
            }
        }

        // For example, three INFO messages still give true, while a single FAILED message gives
        // false.
        Boolean valid = !errorMessages.any { it.status == ErrorMessageStatus.FAILED }
        return new SimpleResultBean<Boolean>(errorMessages: errorMessages, value: valid)
    }

    private static void handleError(ErrorMessageStatus errorMessageStatus, Integer lineIndex, Integer columnIndex, Integer columnLength, String errorMessageKey, Map<String, String> placeHolders, List<ErrorMessageBean> errors) {

        Map messagePlaceHolders = [lineNumber: Helper.plus1(lineIndex), columnNumber: Helper.plus1(columnIndex)]
        // The caller's entries are merged after the base placeholders, so a caller key named
        // lineNumber or columnNumber would replace them.
        messagePlaceHolders << placeHolders
        String message = MessageResolver.getInstance().resolveErrorMessage(errorMessageKey, messagePlaceHolders)
        logger.info(message)
        // The bean keeps the raw indices, while the message text uses the values from
        // Helper.plus1.
        ErrorMessageBean error = new ErrorMessageBean(lineIndex: lineIndex, columnIndex: columnIndex, columnLength: columnLength, status: errorMessageStatus, message: message)
        errors << error
    }
}
