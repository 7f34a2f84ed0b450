/*
 * Parses fixed-width text lines into beans: a definition line into an entity layout, and a value
 * line into field values cut according to a layout already resolved from a definition. Each parse
 * collects conversion errors from Converting together with its own checks into one list. It
 * returns that list, the parsed value or null, and a LineCommand telling the caller how to treat
 * following lines, from the current line up to the rest of the file. The per-item field offsets
 * built by parseDefinitionLine are consumed in item order by parseValueLine, so both must
 * accumulate field sizes from the same starting column 8. handleError is the shared path that
 * turns a message key into a logged FAILED ErrorMessageBean.
 */
package de.jalsano.adis.parser

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.errorhandling.ResultWithLineCommandBean
import de.jalsano.adis.errorhandling.SimpleResultBean
import de.jalsano.adis.fileprocessor.LineCommand
import de.jalsano.adis.parser.converter.Converting
import de.jalsano.adis.parser.filedata.FileEntityDataBean
import de.jalsano.adis.parser.filedata.FileEntityDataItemBean
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.parser.filedata.FileValueDataItemBean
import de.jalsano.adis.parser.tokenvalues.LineStatus
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.util.Helper

import org.apache.log4j.Logger

/**
 * This class is used to parse or convert a single line
 *
 */
class LineParsing {

    /**
     * Used only by handleError, which logs every resolved message at info level.
     */
    private static final Logger logger = Logger.getLogger(LineParsing)

    /**
     * parses a Definition Line.
     *
     * @param line content of the line
     * @param lineIndex index of the line
     * @param dataDict related data dictionary
     *
     * @return the parsed entity definition together with the error messages and the command for the following lines
     */
    static ResultWithLineCommandBean<FileEntityDataBean> parseDefinitionLine(String line, Integer lineIndex, String dataDict) {
        //accumulates the error messages which occur during processing the lines
        List errorMessages = []

        // The status is the line's first column. Its errors are kept even if not FAILED, so
        // warnings reach the caller too.
        SimpleResultBean status = Converting.toStatus(line, lineIndex)
        errorMessages.addAll(status.errorMessages)

        // A normal definition needs a data dictionary from an earlier header. Without one, only
        // this definition's data block is skipped.
        if (dataDict == null && status?.value == LineStatus.NORMAL) {
            handleError(lineIndex, null, null,
                    "errorMessage.headerLine.dataDict.missing", [:], LineCommand.IGNORE_DEFINITION, errorMessages)

            //in order to ignore the rest of the lines of the data block
            return new ResultWithLineCommandBean(
                    errorMessages: errorMessages,
                    lineCommand: LineCommand.IGNORE_DEFINITION,
                    value: null
            )
        }

        // A header arriving while a dictionary is already set is out of place, so the whole
        // remaining file is skipped.
        if (dataDict != null && status?.value == LineStatus.HEADER) {
            handleError(lineIndex, null, null,
                    "errorMessage.headerLine.invalidPosition", [:], LineCommand.IGNORE_UNTIL_FILE_END, errorMessages)

            //in order to ignore all the rest of the file
            return new ResultWithLineCommandBean(
                    errorMessages: errorMessages,
                    lineCommand: LineCommand.IGNORE_UNTIL_FILE_END,
                    value: null
            )
        }

        //set Entity Number
        SimpleResultBean result_entityNumber = Converting.toInteger(line, 2, 6, lineIndex)
        // The entity number is the 6-character slice starting at index 2.
        errorMessages.addAll(result_entityNumber.errorMessages)
        Integer entityNumber = result_entityNumber.value

        // Each 11-character column group describes one item: an 8-digit DDI number, a 2-digit
        // field size and a 1-digit resolution.
        List itemDataList = []
        Integer lineLength = line.length()
        //start Index is related to the 0 - based index. That is why it starts at index = 8
        Integer startIndex = 8
        Integer itemIndex = 0
        // This tracks where the item's value will sit in a value line. It advances by field size,
        // not by 11, because value lines pack fields without gaps.
        Integer fieldStartIndex = 8

        //iterate over the line
        while (startIndex <= (lineLength - 1)) {
            //DDI Number, starting after the first column and the Entity - Number (8 characters)
            SimpleResultBean result_ddiNr = Converting.toInteger(line, startIndex, 8, lineIndex)
            // Errors are gathered for every group rather than stopping at the first, so one pass
            // reports all faulty columns.
            errorMessages.addAll(result_ddiNr.errorMessages)
            Integer ddiNr = result_ddiNr.value

            //number of characters that the field has within the tax fields
            SimpleResultBean result_fieldSize = Converting.toInteger(line, startIndex + 8, 2, lineIndex)
            errorMessages.addAll(result_fieldSize.errorMessages)
            Integer fieldSize = result_fieldSize.value

            //number of decimal places to which a field has to be rounded when formatting the field
            SimpleResultBean result_resolution = Converting.toInteger(line, startIndex + 10, 1, lineIndex)
            errorMessages.addAll(result_resolution.errorMessages)
            Integer resolution = result_resolution.value
            // Example: a 30-character line loops at startIndex 8 and 19 and stops at 30, giving
            // two items. With sizes 4 and 3, their fields span 8–12 and 12–15.
            itemDataList.add(
                    new FileEntityDataItemBean(
                            itemIndex: itemIndex,
                            columnStartIndex: startIndex,
                            columnEndIndex: startIndex + 11,
                            ddiNumber: ddiNr,
                            resolution: resolution,
                            fieldStartIndex: fieldStartIndex,
                            fieldEndIndex: Helper.plus(fieldStartIndex, fieldSize),
                            fieldSize: fieldSize
                    )
            )

            fieldStartIndex += fieldSize ?: 0
            startIndex += 11
            itemIndex++

        }

        // Any FAILED message counts here, including a failed status conversion. The message key
        // and the command then depend on which status was read.
        if (errorMessages.any { it.status == ErrorMessageStatus.FAILED }) {
            LineCommand lineCommand
            if (status?.value == LineStatus.NORMAL) {
                // A bad normal definition only invalidates its own block of value lines.
                lineCommand = LineCommand.IGNORE_DEFINITION
                handleError(lineIndex, null, null,
                        "errorMessage.DNLine.error", [:], lineCommand, errorMessages)
            } else if (status?.value == LineStatus.HEADER) {
                // A bad header leaves no usable dictionary, so processing stops for the file.
                lineCommand = LineCommand.IGNORE_UNTIL_FILE_END
                handleError(lineIndex, null, null,
                        "errorMessage.headerLine.error", [:], lineCommand, errorMessages)

            } else {
                // This covers a status that is neither NORMAL nor HEADER, including a null status
                // from a failed conversion.
                lineCommand = LineCommand.IGNORE_UNTIL_FILE_END
                handleError(lineIndex, null, null,
                        "errorMessage.definitionLine.error", [:], lineCommand, errorMessages)
            }


            // No partial entity is returned on failure. Callers get null and must rely on the
            // command.
            return new ResultWithLineCommandBean(
                    errorMessages: errorMessages,
                    lineCommand: lineCommand,
                    value: null
            )
        }

        //create the new File Entity Data
        FileEntityDataBean value = new FileEntityDataBean(
                lineIndex: lineIndex,
                status: status.value,
                dataDict: dataDict,
                entityNumber: entityNumber,
                itemDataList: itemDataList
        )

        // OK is returned even when non-FAILED messages were collected.
        return new ResultWithLineCommandBean(
                errorMessages: errorMessages,
                lineCommand: LineCommand.OK,
                value: value
        )

    }

    /**
     * parses a line with the values of an entity.
     *
     * @param line the whole line
     * @param resolver the resolved information of a definition line for this value line
     * @param lineIndex the number of the currently processed line
     * @return the result of this data record
     */
    //TODO get line context
    static ResultWithLineCommandBean<FileValueDataBean> parseValueLine(String line, ResolvedEntityBean resolver, Integer lineIndex) {
        //accumulates the error messages which occur during processing the lines
        List errorMessages = []
        
        // This starts as OK and is only downgraded to IGNORE_LINE by a failed status conversion or
        // a failed field conversion.
        LineCommand lineCommand = LineCommand.OK

        // Without a resolved definition there is no layout to cut fields from, so only this line
        // is dropped.
        if (resolver == null) {
            lineCommand = LineCommand.IGNORE_LINE

            handleError(lineIndex, null, null,
                    "errorMessage.valueLine.definitionMissing", [:], lineCommand, errorMessages)
            return new ResultWithLineCommandBean(
                    value: null,
                    errorMessages: errorMessages,
                    lineCommand: lineCommand)
        }

        SimpleResultBean status = Converting.toStatus(line, lineIndex)
        if (status.errorMessages.any { it.status == ErrorMessageStatus.FAILED }) {
            // This is decided before the mismatch checks, so they are recorded with IGNORE_LINE
            // when the status itself was unreadable.
            lineCommand = LineCommand.IGNORE_LINE
        }
        errorMessages.addAll(status.errorMessages)

        //comparison to header line
        if (resolver.status != status?.value) {

            // A mismatch adds a FAILED message but leaves lineCommand unchanged, so the line is
            // still returned with its values.
            handleError(lineIndex, null, null,
                    "errorMessage.valueLine.statusMismatch",
                    [valueLineStatus: status.value?.symbol, headerLineStatus: resolver.status.symbol],
                    lineCommand, errorMessages)
        }

        //set Entity Number
        SimpleResultBean result_entityNumber = Converting.toInteger(line, 2, 6, lineIndex)
        errorMessages.addAll(result_entityNumber.errorMessages)
        Integer entityNumber = result_entityNumber.value

        // A missing entity number is treated as a mismatch as well. Like the status check, it does
        // not change the command.
        if (entityNumber == null || entityNumber != resolver?.entityNumber) {

            handleError(lineIndex, null, null,
                    "errorMessage.valueLine.entityNumberMismatch",
                    [valueEntityNumber: entityNumber, headerEntityNumber: resolver?.entityNumber],
                    lineCommand, errorMessages)
        }

        //start Index is related to the 0 - based index. That is why it starts at index = 8
        Integer startIndex = 8
        List valueItems = []

        // These errors are kept apart so that only field conversion failures decide whether the
        // line is ignored.
        List errorMessagesForValueItems = []
        // The items are walked in item order so the running offset matches the fieldStartIndex
        // values built when the definition was parsed.
        resolver.getResolvedItems().sort { it.fromFile.itemIndex }.each {

            Integer fieldSize = it.fromFile.fieldSize
            // Each field is read as text of its declared size, starting where the previous field
            // ended.
            SimpleResultBean result = Converting.toString(line, startIndex, fieldSize, lineIndex)
            errorMessagesForValueItems.addAll(result.errorMessages)

            FileValueDataItemBean valueDataItem = new FileValueDataItemBean(
                    itemIndex: it.fromFile.itemIndex,
                    fileEntityDataItemBean: it.fromFile,
                    value: result.value
            )

            valueItems.add(valueDataItem)
            // Example: sizes 4 then 3 read index 8–11, then 12–14.
            startIndex += fieldSize
        }
        // One failed field drops the whole line, but the parsed items are still returned in the
        // value.
        if (errorMessagesForValueItems.any { it.status == ErrorMessageStatus.FAILED }) {
            lineCommand = LineCommand.IGNORE_LINE
        }

        errorMessages.addAll(errorMessagesForValueItems)

        FileValueDataBean valueData = new FileValueDataBean(
                status: status.value,
                valueItems: valueItems,
                lineIndex: lineIndex
        )

        // The value is returned even when lineCommand is IGNORE_LINE. The caller decides from the
        // command whether to use it.
        return new ResultWithLineCommandBean(
                value: valueData,
                errorMessages: errorMessages,
                lineCommand: lineCommand
        )

    }

    /**
     * creates the error message and the error message bean
     * @param lineIndex the related line index
     * @param columnIndex the related column index
     * @param columnLength the related column length
     * @param errorMessageKey the key for creating the error message
     * @param placeHolders the values for the placeholders
     * @param lineCommand the command for the related line
     * @param errors the list where the error message is inserted
     */
    private static void handleError(Integer lineIndex, Integer columnIndex, Integer columnLength,
                             String errorMessageKey, Map<String, String> placeHolders,
                             LineCommand lineCommand,
                             List<ErrorMessageBean> errors) {

        // Both indexes are passed through Helper.plus1 for the message text, while the bean keeps
        // the raw indexes.
        Map messagePlaceHolders = [
                lineNumber: Helper.plus1(lineIndex),
                columnNumber: Helper.plus1(columnIndex)]

        // Caller placeholders are merged last, so a caller key with the same name replaces
        // lineNumber or columnNumber.
        messagePlaceHolders << placeHolders

        String message = MessageResolver.getInstance().resolveErrorMessage(errorMessageKey, messagePlaceHolders)
        logger.info(message)
        // Every error built here is FAILED, whatever the key. This is why the FAILED checks above
        // are triggered by these messages as well as by conversion errors.
        ErrorMessageBean error = new ErrorMessageBean(
                lineIndex: lineIndex,
                columnIndex: columnIndex,
                columnLength: columnLength,
                status: ErrorMessageStatus.FAILED,
                lineCommand: lineCommand,
                message: message
        )
        // The bean is appended to the caller's list in place, and the method returns nothing.
        errors << error
    }
}
