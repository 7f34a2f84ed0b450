/*
 * Resolves one parsed entity line from a file against the data dictionary, pairing each file item
 * with its dictionary item definition and collecting messages along the way. create looks up the
 * entity model, matches items by DDI number, orders them by dictionary sequence and wraps the
 * resolved entity together with its messages. handleError formats, logs and appends each message
 * to the list that create passes in. The returned command is always LineCommand.OK, even when the
 * entity cannot be found.
 */
package de.jalsano.adis.resolver

import de.jalsano.adis.datadictionary.DataDictionaryDatabase
import de.jalsano.adis.datadictionary.model.DdeddiModel
import de.jalsano.adis.datadictionary.model.EntityModel
import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.errorhandling.ResultWithLineCommandBean
import de.jalsano.adis.fileprocessor.LineCommand
import de.jalsano.adis.parser.filedata.FileEntityDataBean
import de.jalsano.adis.util.Helper

import org.apache.log4j.Logger

class EntityResolver {
    private static final Logger logger = Logger.getLogger(EntityResolver)

    private EntityResolver() {
    }

    static ResultWithLineCommandBean<ResolvedEntityBean> create(FileEntityDataBean fileEntityData) {
        // With a data dictionary given, the lookup must be unique within it; without one, the
        // first model carrying that entity number is taken.
        EntityModel entityModel = (fileEntityData.dataDict ?
                DataDictionaryDatabase.getInstance().findUniqueEntityModelBy(fileEntityData.dataDict, fileEntityData.entityNumber) :
                DataDictionaryDatabase.getInstance().findFirstEntityModelBy(fileEntityData.entityNumber))

        List<ErrorMessageBean> errors = []

        List<ResolvedItemBean> resolvedItems = []

        // A missing entity is recorded as FAILED but resolution continues, so every file item
        // still becomes a resolved item whose dictionary side is null.
        if (entityModel == null) {
            handleError(ErrorMessageStatus.FAILED, fileEntityData.lineIndex, null, null, "errorMessage.entity.notFound",
                    ["entityNumber": fileEntityData.entityNumber, "dataDict": fileEntityData.dataDict], errors)
        }

        fileEntityData.itemDataList.each { fileItem ->
            DdeddiModel ddeddiModel = entityModel?.ddeddiModelList?.find {
                fileItem.ddiNumber == it.item
            }

            // Item-level INFO messages are raised only when the entity exists, so an unknown
            // entity yields just the single FAILED message rather than one per item.
            if (entityModel != null && ddeddiModel == null) {
                handleError(ErrorMessageStatus.INFO, fileEntityData.lineIndex, fileItem.columnStartIndex, fileItem.fieldSize,
                        "errorMessage.item.notFound",
                        ["ddiNumber": fileItem.ddiNumber, "fieldSize": fileItem.fieldSize, "entityNumber": fileEntityData.entityNumber, "dataDict": fileEntityData.dataDict],
                        errors)
            }

            resolvedItems << new ResolvedItemBean(
                    fromFile: fileItem,
                    fromDataDictionary: ddeddiModel)
        }

        // Groovy's closure sort reorders this list in place, putting resolved items into data
        // dictionary sequence order.
        resolvedItems.sort { it.fromDataDictionary?.sequenceNumber }

        ResolvedEntityBean result = new ResolvedEntityBean(
                lineIndex: fileEntityData.lineIndex,
                entityNumber: fileEntityData.entityNumber,
                dataDict: fileEntityData.dataDict,
                status: fileEntityData.status,
                entity: entityModel?.entity,
                entityModel: entityModel,
                identifier: entityModel?.identifier,
                workingGroup: entityModel?.workingGroup,
                resolvedItems: resolvedItems
        )

        return new ResultWithLineCommandBean<>(value: result, errorMessages: errors, lineCommand: LineCommand.OK)
    }

    private static void handleError(ErrorMessageStatus status, Integer lineIndex, Integer columnIndex, Integer columnLength, String errorMessageKey, Map<String, String> placeHolders, List<ErrorMessageBean> errors) {
        Map messagePlaceHolders = [lineNumber: Helper.plus1(lineIndex), columnNumber: Helper.plus1(columnIndex)]
        // Caller placeholders are merged last, so a caller key named lineNumber or columnNumber
        // would replace the computed value.
        messagePlaceHolders << placeHolders

        String message = MessageResolver.getInstance().resolveErrorMessage(errorMessageKey, messagePlaceHolders)
        logger.info(message)

        ErrorMessageBean error = new ErrorMessageBean(
                lineIndex: lineIndex,
                columnIndex: columnIndex,
                columnLength: columnLength,
                status: status,
                message: message)

        // The list is the one owned by create, so appending here fills the errors returned in its
        // result.
        errors << error
    }
}
