/*
 * Reads ADIS lines one at a time, sorts each by its first character, and turns definition and
 * value lines into stored entities, values and messages. Lines come in through one of the two
 * static start methods, which feed them to accept. The caller then calls endProcessing to get the
 * FileProcessorResultStorage. The shared lineCommand field carries each line's outcome into the
 * next one, and valueLineResolver and currentDataDict link each value line to the definition line
 * before it. Observers receive the share of bytes processed so far as a Double after every line.
 */
package de.jalsano.adis.fileprocessor

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.errorhandling.ResultWithLineCommandBean
import de.jalsano.adis.errorhandling.SimpleResultBean
import de.jalsano.adis.parser.LineParsing
import de.jalsano.adis.parser.filedata.FileEntityDataBean
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.parser.tokenvalues.LineStatus
import de.jalsano.adis.parser.tokenvalues.LineType
import de.jalsano.adis.resolver.EntityResolver
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adis.util.Helper
import de.jalsano.adis.validator.DefinitionLineValidator
import de.jalsano.adis.validator.ValueDataTypeValidator
import de.jalsano.adis.validator.ValueKeysValidator
import de.jalsano.adis.validator.ValueMinMaxValidator
import de.jalsano.adis.validator.ValueTypeValidator

import java.nio.charset.Charset
import java.util.function.Consumer

import org.apache.commons.io.FileUtils
import org.apache.commons.io.LineIterator
import org.apache.commons.lang3.StringUtils
import org.apache.log4j.Logger

import static de.jalsano.adis.errorhandling.ErrorMessageStatus.FAILED
import static de.jalsano.adis.errorhandling.ErrorMessageStatus.INFO

/**
 * Acts as a Consumer so lines can be pushed into it one by one, and as an Observable so that
 * progress reaches the observers registered by the start methods.
 */
class FileProcessor extends Observable implements Consumer<String> {

    private static final Logger logger = Logger.getLogger(FileProcessor)

    /**
     * Holds every message, entity and value produced for this file; endProcessing flushes it and
     * returns it.
     */
    private FileProcessorResultStorage storage = new FileProcessorResultStorage()
    /**
     * Zero-based index of the line being processed; it is advanced in the finally block of accept,
     * so even skipped or failed lines use up an index.
     */
    private Integer lineIndex = 0
    /**
     * The resolved entity of the latest definition line that passed parsing and resolving; value
     * lines are parsed and validated against it.
     */
    private ResolvedEntityBean valueLineResolver
    /**
     * Data dictionary taken from the header's value line; it is passed to every definition line
     * that is parsed, and a valid end line clears it.
     */
    private String currentDataDict
    /**
     * Set by a HEADER definition line so that the next value line reads the data dictionary out of
     * its values.
     */
    private Boolean updateCurrentDataDictFlag = false
    /**
     * Outcome of the previous step; IGNORE_UNTIL_FILE_END makes every later line be skipped, and
     * IGNORE_DEFINITION makes value lines be skipped until the next definition line.
     */
    private LineCommand lineCommand = LineCommand.OK
    /**
     * Denominator for progress: the file length for file input, or the summed encoded line lengths
     * for list input.
     */
    private Long totalByteSize
    private Long currentBytesProcessed = 0
    private Charset charset

    /**
     * Private, so instances are only built by the two static start methods, which supply the total
     * size and the charset used for both the total and the per-line byte counts.
     */
    private FileProcessor(Long totalByteSize, Charset charset) {
        this.totalByteSize = totalByteSize
        this.charset = charset
    }

    @Override
    void accept(String line) {
        // Any exception from parsing, resolving or validating stops further evaluation of the file
        // rather than just this line, because lineCommand becomes IGNORE_UNTIL_FILE_END.
        try {
            Boolean ignoreLine = checkIgnoreLine(line)
            if (ignoreLine) return
            // Safe to index here because checkIgnoreLine has already returned for empty lines.
            char lineType = line.charAt(0)
            processLineType(lineType, line)
        } catch(Exception e) {
            lineCommand = LineCommand.IGNORE_UNTIL_FILE_END
            handleErrorWithException(
                null, null, "errorMessage.line.exception",
                [exception : e], lineCommand, e
            )
        } finally {
            // Immer auszuführen
            lineIndex++
            currentBytesProcessed += line.getBytes(charset).length
            // The byte count covers only the encoded line content, without line terminators.
            updateProgressValue()
        }
    }

    /**
     * Setzt den Fortschritt anhand der verarbeiteten Bytes und benachrichtigt die Observer
     * @return
     */
    @groovy.transform.CompileStatic // Groovy's dynamic call cannot reach the protected setChanged of java.util on Java 17
    private void updateProgressValue() {
        // Observable only notifies when marked as changed, so without this the observers would
        // receive nothing.
        setChanged()
        // The cast applies to the numerator first, so the division is floating point; for example,
        // 50 of 200 bytes gives 0.25. Input without any bytes counts as completely processed.
        notifyObservers(totalByteSize ? (double) currentBytesProcessed / totalByteSize : 1.0d)
    }

    /**
     * Prüft, ob die Zeile überhaupt ausgewertet oder ignoriert werden kann
     * @param line
     * @return
     */
    private Boolean checkIgnoreLine(String line) {
        // Empty lines are checked before the end-of-file state, so after an abort they are still
        // reported as INFO rather than as FAILED.
        if(StringUtils.isEmpty(line)) {
            handleErrorMessage(INFO, null, null, "errorMessage.line.ignoreEmptyLine", [content:line], LineCommand.IGNORE_LINE )
            return true
        }
        if(lineCommand == LineCommand.IGNORE_UNTIL_FILE_END) {
            handleErrorMessage(FAILED, null, null, "errorMessage.line.ignoredUntilFileEnd", [content:line], lineCommand )
            return true
        }
        return false
    }

    /**
     * An einem bestimmten Beispiel wird Lesbarmachung und anschließend eine Speicherung der Fehlermeldung
     * durchgeführt
     * @param errorMessageStatus
     * @param columnIndex
     * @param columnLength
     * @param errorMessageKey
     * @param placeHolders
     * @param lineCommand - die Reaktion des Eindleser-Systems
     * @return
     */
    private ErrorMessageBean handleErrorMessage(ErrorMessageStatus errorMessageStatus,
                                                Integer columnIndex, Integer columnLength,
                                                String errorMessageKey, Map<String, String> placeHolders,
                                                LineCommand lineCommand ) {

        // Line and column numbers are passed through Helper.plus1 first; the caller's placeholders
        // are merged in afterwards with putAll, so a caller key of the same name overrides them.
        Map messagePlaceHolders = [
                lineNumber  : Helper.plus1(lineIndex),
                columnNumber: Helper.plus1(columnIndex)
        ]
        messagePlaceHolders << placeHolders

        String message = MessageResolver.instance
                .resolveErrorMessage(errorMessageKey, messagePlaceHolders)
        if(errorMessageStatus == ErrorMessageStatus.FAILED) {
            logger.info(message)
        } else {
            logger.info(message)
        }

        ErrorMessageBean errorMessage = new ErrorMessageBean(
                status: errorMessageStatus,
                lineIndex: lineIndex, columnIndex: columnIndex, columnLength: columnLength,
                lineCommand: lineCommand,
                message: message

        )
        // The current lineIndex is stored with the message, so the message belongs to the line in
        // progress.
        return storage.storeErrorMessages( [errorMessage] )
    }

    /**
     * Bestimmte Ausnahme-Situation wird ausformuliert und gespeichert
     * @param columnIndex
     * @param columnLength
     * @param errorMessageKey
     * @param placeHolders
     * @param lineCommand
     * @param e
     * @return
     */
    private ErrorMessageBean handleErrorWithException(Integer columnIndex, Integer columnLength,
                                                      String errorMessageKey, Map<String, String> placeHolders,
                                                      LineCommand lineCommand, Exception e ) {

        Map messagePlaceHolders = [
            lineNumber  : Helper.plus1(lineIndex),
            columnNumber: Helper.plus1(columnIndex)
        ]
        messagePlaceHolders << placeHolders

        String message = MessageResolver.instance
                .resolveErrorMessage(errorMessageKey, messagePlaceHolders)
        // Unlike handleErrorMessage, this logs the exception together with the message and always
        // records the status FAILED.
        logger.info(message, e)
        ErrorMessageBean errorMessage = new ErrorMessageBean(
                status: FAILED,
                lineIndex: lineIndex, columnIndex: columnIndex, columnLength: columnLength,
                lineCommand: lineCommand,
                message: message
        )
        return storage.storeErrorMessages( [errorMessage] )
    }

    /**
     * Je nach Zeilen-Art wird die Zeile an den zugehörigen Auswerter übergeben
     * @param lineType
     * @param line
     * @return
     */
    private void processLineType(char lineType, String line) {
        // The specific line types are tested before the catch-all symbols() check, so they never
        // fall through to the ignored-type branch. A definition line resets lineCommand to OK,
        // which lifts IGNORE_LINE or IGNORE_DEFINITION left by the previous block.
        if(lineType in LineType.DEFINITION.symbol) {
            lineCommand = LineCommand.OK
            handleDefinitionLine( line )
            return
        } else if(lineType in LineType.VALUE.symbol) {
            handleValueLine( line )
            return
        } else if( lineType in LineType.TERMINATE.symbol ) {
            return
        } else if( lineType in LineType.END.symbol ) {
            handleEndLineType( line )
            return
        } else if( lineType in LineType.PHYSICAL_EOF.symbol ) {
            // Every line after the physical end-of-file symbol is then reported as FAILED and
            // skipped, and the storage flag stops endProcessing from reporting a missing end.
            lineCommand = LineCommand.IGNORE_UNTIL_FILE_END
            storage.endOfFileReached()
            logger.info("EoF-Symbol der Adis-Datei gefunden bei Zeile ${Helper.plus1(lineIndex)}")
            return
        } else if( lineType in LineType.symbols() ) {
            handleIgnoredLineTypes( lineType, line )
            return
        }
        // Reached only when the character belongs to no LineType; the line is reported, and
        // lineCommand is left unchanged.
        handleErrorMessage( FAILED, null, null, "errorMessage.lineType.notRecognized", [lineType: lineType], lineCommand )
    }

    /**
     * Überprüft den Inhalt der Z-Zeile
     * @param line
     * @return
     */
    private void handleEndLineType(String line) {
        // Only the exact content "EN" counts as a valid end line; anything else, such as "EN "
        // with a trailing space, is reported and marks the line as ignored.
        Boolean valid = line.equals("EN")
        if(!valid) {
            lineCommand = LineCommand.IGNORE_LINE
            handleErrorMessage( FAILED, null, null, "errorMessage.lineType.eline.invalid", [content:line], lineCommand )
        } else {
            // Clearing the dictionary means that the definition lines that follow are parsed with
            // a null data dictionary until a new header supplies one.
            currentDataDict = null
        }
    }

    // Gültige, aber nicht ausgewertete Zeilen-Arten werden nur als Info gemeldet
    private void handleIgnoredLineTypes(char lineType, String line) {

        // Column 0 with length 1 marks the line-type character itself in the message.
        handleErrorMessage(
                INFO, 0, 1, "errorMessage.lineType.validButIgnored",
                [lineType: lineType, content: line], LineCommand.IGNORE_LINE
        )
    }

    /**
     * Erstellt, validiert und speichert die D-Zeile als Objekt
     * @param line
     * @return
     */
    private void handleDefinitionLine( String line ) {
        // Parsing receives the current data dictionary, so header and dictionary lines have to
        // come before the definitions that depend on them.
        ResultWithLineCommandBean result = LineParsing.parseDefinitionLine( line, lineIndex, currentDataDict )
        lineCommand = result.lineCommand
        storage.storeErrorMessages( result.errorMessages )
        // On abort, valueLineResolver keeps the entity from the earlier definition. Value lines
        // are skipped only when the command is IGNORE_DEFINITION.
        if( checkForAbort( lineCommand ) ) {
            handleErrorMessage(
                    FAILED, null, null, "errorMessage.lineType.dLineIgnored",
                    [:], lineCommand
            )
            return
        }
        FileEntityDataBean entityData = result.value

        if(entityData.status == LineStatus.HEADER) {
            // The flag is set before resolving, so it stays set even if the resolver step below
            // aborts.
            updateCurrentDataDictFlag = true
        }

        ResultWithLineCommandBean resolvedEntity = EntityResolver.create( entityData )
        lineCommand = resolvedEntity.lineCommand
        storage.storeErrorMessages( resolvedEntity.errorMessages )

        if( checkForAbort( lineCommand ) ) {
            handleErrorMessage(
                    FAILED, null, null, "errorMessage.lineType.dLineIgnored",
                    [:], lineCommand
            )
            return
        }

        // validate DefinitionLine
        SimpleResultBean validation = DefinitionLineValidator.validate(resolvedEntity.value)
        storage.storeErrorMessages( validation.errorMessages )

        storage.storeEntity(resolvedEntity.value)
        // From here on, the value lines that follow are parsed and validated against this entity.
        this.valueLineResolver = resolvedEntity.value
    }

    /**
     * Erstellt, validiert und speichert die V-Zeile anhand der zugehörigen D-Zeile
     * @param line
     * @return
     */
    private void handleValueLine( String line ) {
        // IGNORE_DEFINITION set by the preceding definition line makes each of its value lines be
        // skipped with a message, without being parsed.
        if( lineCommand == LineCommand.IGNORE_DEFINITION ) {
            handleErrorMessage(
                    FAILED, null, null, "errorMessage.lineType.vLineIgnored",
                    [:], lineCommand
            )
            return
        }
        ResultWithLineCommandBean result = LineParsing.parseValueLine( line, valueLineResolver, lineIndex )
        lineCommand = result.lineCommand
        storage.storeErrorMessages( result.errorMessages )

        if( checkForAbort( lineCommand ) ) {
            handleErrorMessage(
                    FAILED, null, null, "errorMessage.lineType.vLineIgnored",
                    [:], lineCommand
            )
            return
        }

        // Validate ValueLine
        SimpleResultBean validation = null
        // The four validators run in a fixed order, and each stores its own errors. None of them
        // stops the value from being stored.
        validation = ValueTypeValidator.validate(valueLineResolver, result.value)
        storage.storeErrorMessages(validation.errorMessages)
        validation = ValueKeysValidator.validate(valueLineResolver, result.value)
        storage.storeErrorMessages(validation.errorMessages)
        validation = ValueDataTypeValidator.validate(valueLineResolver, result.value)
        storage.storeErrorMessages(validation.errorMessages)
        validation = ValueMinMaxValidator.validate(valueLineResolver, result.value)
        storage.storeErrorMessages(validation.errorMessages)

        FileValueDataBean valueData = result.value
        storage.storeValue( valueData )
        if( updateCurrentDataDictFlag) {
            // Item-Nummer des Data-Dictionary-Feldes der Kopfzeile
            Integer itemIndex = valueLineResolver.getItemIndexOf(900009 )
            // Groovy truth treats both null and 0 as falsy, so an item index of 0 also counts as
            // not found and stops the rest of the file from being evaluated.
            if( !itemIndex ) {
                lineCommand = LineCommand.IGNORE_UNTIL_FILE_END
                handleErrorMessage(
                        FAILED, null, null, "errorMessage.headerLine.dataDict.notEvaluated",
                        [:], lineCommand
                )
            }
            // Takes the value of the item at that index, or null if no item matches. Clearing the
            // flag means that only the first value line after a header sets the dictionary.
            currentDataDict = result.value.valueItems.find{it.itemIndex == itemIndex}?.value
            updateCurrentDataDictFlag = false
        }
    }

    /**
     * Prüft, ob die Auswertung der Zeile abgebrochen wird
     * @param lineCommand
     * @return
     */
    private static Boolean checkForAbort( LineCommand lineCommand ) {
        // OK and any other command let processing continue; only these three stop the current
        // definition or value line.
        return lineCommand in [LineCommand.IGNORE_LINE, LineCommand.IGNORE_UNTIL_FILE_END, LineCommand.IGNORE_DEFINITION]
    }

    /**
     * Prüft, ob das Dateiende-Symbol gefunden wurde
     * Fehlermeldung, wenn nicht
     * @return
     */
    FileProcessorResultStorage endProcessing() {
        // When the file was already aborted, the missing end is not reported a second time,
        // because the abort message already covers it.
        if( !storage.isEndOfFileReached() && lineCommand != LineCommand.IGNORE_UNTIL_FILE_END ) {
            handleErrorMessage(
                    FAILED, null, null, "errorMessage.zLine.missing",
                    [:], lineCommand
            )
        }
         // Flushes the storage before the counts are taken, so that the log and the returned
         // storage reflect all stored results.
         storage.flush()
         Integer sizeOfFailed =
                 storage.errorMessages.findAll{ it.status == FAILED }?.size() ?: 0
         logger.info "Parse-Ergebnis erzeugt mit : ${storage.results.size()} Ergebnissen bzw. Entitaeten, "+
                 "${sizeOfFailed} Fehlermeldungen von ${ storage.errorMessages?.size() ?:0} Meldungen"
        return storage
    }

    /**
     * Zu einem Pfad wird die zugehörige Adis-Datei geöffnet und Zeile für Zeile bearbeitet.
     * Änderungen des Fortschritts werden an die Observer gemeldet
     * @param adisFilePath
     * @param progressValueObservers
     * @return
     */
    static FileProcessor startProcessingForFilePath(String adisFilePath, Observer... progressValueObservers ) throws InterruptedException, Exception {
        logger.info "Parsen gestartet der folgenden Adis-Datei : ${adisFilePath}"
        String encoding = ActiveConfiguration.instance.resolveStringForKey( Settings.KeyFor_AdisFile.ENCODING )
        Charset charset = Charset.forName(encoding)
        File file = new File( adisFilePath )

        // File.length() sets the progress total; because line terminators are not counted per
        // line, the progress reaches 1.0 only if the file has no line breaks.
        FileProcessor processor = new FileProcessor(file.length(), charset )
        progressValueObservers.toList().each {
            processor.addObserver(it)
        }
        // Sends an initial 0.0 to the new observers before the first line is read.
        processor.updateProgressValue()

        // Lines are streamed with the configured encoding, and the iterator is closed in finally
        // even if a line throws or the thread is interrupted.
        LineIterator iter = FileUtils.lineIterator(file, encoding)
        try {
            while( iter.hasNext() ) {
                // The interrupt flag is checked before each line, so cancelling stops at a line
                // boundary and the exception reaches the caller.
                if( Thread.currentThread().isInterrupted() ) throw new InterruptedException("Parsen wurden unterbrochen")
                String line = iter.nextLine()
                processor.accept( line )
            }
        } finally {
            iter.close()
        }
        logger.info "Parsen beendet der folgenden Adis-Datei : ${adisFilePath}"
        // endProcessing is not called here; the caller has to call it to get the missing-end check
        // and the flushed storage.
        return processor
    }

    /**
     * Summe der Byte-Größe der Zeilen
     * @param lines
     * @param charset
     * @return
     */
    private static Integer calculateByteSize(List<String> lines, Charset charset ) {
        // For example, under UTF-8 the lines ["AB", "ÄB"] give 2 + 3 = 5, because Ä takes two
        // bytes.
        return lines.inject(0) { accValue, line ->
            accValue + line.getBytes(charset).length
        }
    }

    /**
     * Starten des Parsen von Adis-Zeilen.
     * @param adisLines
     * @param progressValueObservers
     * @return
     */
    static FileProcessor startProcessingForAdisLines(List<String> adisLines, Observer... progressValueObservers ) throws Exception {
        logger.info "Parsen gestartet von ${adisLines.size()} Adis-Zeilen"
        logger.info "Active cfg : ${ActiveConfiguration.instance.properties}"
        logger.info "encoding : ${Settings.KeyFor_AdisFile.ENCODING}"
        Charset charset = Charset.forName(
                ActiveConfiguration.instance
                        .resolveStringForKey(Settings.KeyFor_AdisFile.ENCODING)
        )
        // The total uses the same charset as accept, so the progress reaches exactly 1.0 after the
        // last line.
        Integer totalByteSize = calculateByteSize(adisLines, charset)
        FileProcessor processor = new FileProcessor(totalByteSize, charset)
        progressValueObservers.toList().each {
            processor.addObserver(it)
        }
        processor.updateProgressValue()
        adisLines.each { line ->
            if( Thread.currentThread().isInterrupted() ) throw new InterruptedException("Parsen wurden unterbrochen")
            // An InterruptedException thrown inside the closure leaves each and the method, so the
            // lines that remain are not processed.
            processor.accept( line )
        }
        logger.info("Parsen beendet von ${adisLines.size()} Adis-Zeilen")
        return processor
    }
}
