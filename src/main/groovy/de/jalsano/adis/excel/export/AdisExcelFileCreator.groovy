/*
 * Turns a processed ADIS input, given either as a file path or as a list of lines, into an .xlsx
 * workbook that is written to disk. Both public entry points run a FileProcessor, wait for its
 * results with endProcessing, derive the output path and hand results and messages to
 * createExcelForResults. populateWorkBook builds one data sheet per result that has an entity,
 * then an info sheet and an error sheet, and addRowToSheet writes every row as text cells. Cell
 * colouring and whether failed lines stay on the data sheets are read from ActiveConfiguration
 * each time a workbook is filled.
 */
package de.jalsano.adis.excel.export

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.fileprocessor.FileProcessor
import de.jalsano.adis.fileprocessor.FileProcessorResultBean
import de.jalsano.adis.fileprocessor.FileProcessorResultStorage
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adis.util.Helper

import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path

import org.apache.commons.io.FilenameUtils
import org.apache.commons.lang3.StringUtils
import org.apache.log4j.Logger
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.xssf.usermodel.XSSFCellStyle
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Ueber diesen statischen Creator kann aus einer uebergebenen Adis-Datei eine Excel-Datei erzeugt werden.
 * Fuer jedes Thema wird ein eigenes Unterblatt angelegt mit Werten der Themen-Items.
 * Zudem wird auf einem gesonderten Unterblatt jede Warnung/Information aufgelistet und auf einem zweiten jeder Fehler.
 * Die einzelnen korrespondierenden Zeilen koennen hervorgehoben werden.
 *
 */

class AdisExcelFileCreator {

	/**
	 * Shared class-wide logger used for start, success and failure messages.
	 */
	private static final Logger logger = Logger.getLogger(AdisExcelFileCreator.class)


    /**
     * Speichert eine Excel-Datei mit den Informationen ueber die Adis-Datei.
     * Excel-Datei wird in das Ziel-Verzeichnis geschrieben (ohne Ziel-Verzeichnis in das Verzeichnis der Adis-Datei)
     * und bekommt den Namen 'xyz.xlsx', wenn die bearbeitete Adisdatei 'xyz.adi' lautet.
	 *
     * @param adisFilePath - Pfad zur Adis-Datei
     * @param excelOutputFolder - Ziel-Verzeichnis
     * @param progressObservers - einfache Observer, die bei jedem Verarbeitungsschritt Benachrichtigungen bekommen
     */
    static void createExcelForAdisFile(String adisFilePath, String excelOutputFolder, Observer... progressObservers) throws Exception {

        logger.info("Excel-Datei-Erzeugung gestartet von Adis-Datei '${adisFilePath}' in das Output-Verzeichnis '${excelOutputFolder}'")

        // Processing starts here and the observers are passed through, so progress notifications
        // come from the FileProcessor rather than from this class.
        FileProcessor fp = FileProcessor.startProcessingForFilePath(adisFilePath, progressObservers)

        // auf Auswertung warten
        FileProcessorResultStorage results = fp.endProcessing()

        // The base name has no directory and no extension, so input.adi becomes input and the
        // workbook is named input.xlsx.
        String fileName = FilenameUtils.getBaseName(adisFilePath)

        // ohne Output-Verzeichnis Excel-Datei im Adis-Datei-Verzeichnis erzeugen
        Path outputDirPath = StringUtils.isEmpty(excelOutputFolder) ? FileSystems.getDefault().getPath(adisFilePath).toAbsolutePath().getParent() : FileSystems.getDefault().getPath(excelOutputFolder)

        // The folder is made absolute before the file name is appended, so a relative output
        // folder resolves against the working directory.
        String outputFilePath = FilenameUtils.concat(outputDirPath.toAbsolutePath().toString(), "${fileName}.xlsx")

        // Errors raised while building or writing the workbook are logged inside
        // createExcelForResults and then passed on to this method's caller.
        createExcelForResults(outputFilePath, results.getResults(), results.getErrorMessages())

    }

    /**
     * Speichert eine Excel-Datei mit den Informationen ueber die uebergebenen Zeilen.
     * Excel-Datei wird in das uebergebene Output-Verzeichnis geschrieben und
     * bekommt den Namen 'xyz.xlsx', wenn die Datei-Bezeichnung 'xyz' lautet.
     * @param adisLines - Zeilen als Liste von strings
     * @param adisFileName - Bezeichnung der Excel-Datei (ohne Endung)
     * @param excelOutputFolder - Ziel-Verzeichnis
     * @param progressObservers - gewünschte Observer, die über Verarbeitungsschritte gefüttert werden
     */
    static void createExcelForAdisLines(List<String> adisLines, String adisFileName, String excelOutputFolder, Observer... progressObservers) throws Exception {

        // The safe navigation and Elvis operator log a count of 0 when adisLines is null, instead
        // of failing while logging.
        logger.info("Excel-Datei-Erzeugung gestartet von ${adisLines?.size() ?: 0} Adis-Zeilen in das Output-Verzeichnis '${excelOutputFolder}' mit Datei-Bezeichnung '${adisFileName}'")


        // Unlike the file variant, there is no fallback to a source directory here, so
        // excelOutputFolder is used as given.
        FileProcessor fp = FileProcessor.startProcessingForAdisLines(adisLines, progressObservers)

        // auf Auswertung warten
        FileProcessorResultStorage results = fp.endProcessing()

        // Excel-Datei im Output-Verzeichnis erzeugen
        Path outputDirPath = FileSystems.getDefault().getPath(excelOutputFolder)

        // adisFileName is used as the base name unchanged, and .xlsx is appended.
        String outputFilePath = FilenameUtils.concat(outputDirPath.toAbsolutePath().toString(), "${adisFileName}.xlsx")

        createExcelForResults(outputFilePath, results.getResults(), results.getErrorMessages())
    }


    /**
     * Hilfsmethode zur Excel-Datei-Erzeugung.
     * @param excelOutputPath - Output-Pfad (inklusive Dateiname und -endung)
     * @param results - gelesen und bewertete Eintraege
     * @param errorMessages - aufgetretene Warnungen und Fehler
     */
    static void createExcelForResults(String excelOutputPath, List<FileProcessorResultBean> results, List<ErrorMessageBean> errorMessages){

        // Every exception is logged and passed on, including the InterruptedException thrown by
        // populateWorkBook, so the caller learns that the file was not created.
        // The workbook is filled completely in memory before any file is opened, so a failure
        // while filling it leaves no output file behind.
        XSSFWorkbook workbook = new XSSFWorkbook()
        try {

            // Arbeitsblaetter mit Inhalt fuellen
            populateWorkBook(workbook, results, errorMessages)


            // Geschriebenes in eine File-Outputstream schreiben; der Stream wird auch bei einem Fehler geschlossen.
            // Files.newOutputStream with no options creates the file, or truncates an existing
            // one, so an earlier export at the same path is overwritten.
            Files.newOutputStream(FileSystems.getDefault().getPath(excelOutputPath)).withCloseable { OutputStream os -> workbook.write(os) }

            logger.info("Excel-Datei mit Adis-Datei-Informationen erfolgreich erzeugt unter Pfad : ${excelOutputPath}")


        } catch(Exception e) {
            logger.error("Fehler bei Erzeugung von Excel-Datei unter Pfad '${excelOutputPath}'.", e)
            throw e
        } finally {
            workbook.close()
        }
    }

    /**
     * Hilfsmethode, um Sheets des Workbooks mit den Ergebnissen der Bearbeitung zu fuellen.
     * @param workbook - Excel-Workbook
     * @param results - Ergebnisse aus Themen, Warnungen und Fehlern
     * @param errorMessages - Fehler- und Warnungen
     */
    private static void populateWorkBook(XSSFWorkbook workbook, List<FileProcessorResultBean> results, List<ErrorMessageBean> errorMessages){

        // The three fill styles are created once per workbook and shared by all cells, rather than
        // creating a new style for each cell.
        XSSFCellStyle styleRed, styleOrange, styleGreen

        styleRed = workbook.createCellStyle()
        styleRed.setFillForegroundColor(IndexedColors.RED.getIndex())
        styleRed.setFillPattern(CellStyle.SOLID_FOREGROUND)

        styleOrange = workbook.createCellStyle()
        styleOrange.setFillForegroundColor(IndexedColors.LIGHT_ORANGE.getIndex())
        styleOrange.setFillPattern(CellStyle.SOLID_FOREGROUND)

        styleGreen = workbook.createCellStyle()
        styleGreen.setFillForegroundColor(IndexedColors.BRIGHT_GREEN.getIndex())
        styleGreen.setFillPattern(CellStyle.SOLID_FOREGROUND)


        // The two settings are read once, so they apply to every sheet of this export.
        Boolean colorModeOn = ActiveConfiguration.instance.resolveBooleanForKey(Settings.KeyFor_ExcelOutput.KEY_COLOR_ON)

        // sollen die fehlerhaften Zeilen im Datenblatt angezeigt werden?
        Boolean showErrorLinesInDataSheet = ActiveConfiguration.instance.resolveBooleanForKey(Settings.KeyFor_ExcelOutput.KEY_SHOW_ERROR_LINES)


        // Only the FAILED and INFO statuses are collected, so messages with any other status
        // appear on neither summary sheet.
        List errors = errorMessages.findAll{ it.status == ErrorMessageStatus.FAILED }
        List infos = errorMessages.findAll{ it.status == ErrorMessageStatus.INFO }

        // Blatt fuer jeden Result
        results?.each{ FileProcessorResultBean result ->

            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException()
            }

            // Inside the each closure, return skips a result without an entity, and no sheet is
            // created for it.
            if(!result.entity) return

            // shorten title name -> only 31 chars allowed; '/' and '\' are replaced
            int maxValueChars = 31 -4 - resolveMessageKey('dataSheet.title.lineNumber').size() - (String.valueOf(Helper.plus1(result.entity?.lineIndex)).size())
            String sheetName = result.entity?.getExtendedValue()
            if(sheetName.length() > maxValueChars){
                sheetName = sheetName.substring(0, maxValueChars)
            }
            // The line-number suffix sets apart sheets whose entities have the same value, and
            // slashes and backslashes are replaced because they are not allowed in sheet names.
            sheetName = "${sheetName} (${resolveMessageKey('dataSheet.title.lineNumber')} ${Helper.plus1(result.entity?.lineIndex)})".replace("/", " ").replace("\\", " ")
            // Blatt anlegen
            XSSFSheet sheet = workbook.createSheet(sheetName)


            // Spaltenüberschriften
            List headerFields = result.entity.resolvedItems.collect{ it.extendedValue}
            // The two fixed columns are inserted at the front, matching columns 0 and 1 that are
            // added to each data row below.
            headerFields.add(0, resolveMessageKey('dataSheet.header.lineNumber'))
            headerFields.add(1, resolveMessageKey('dataSheet.header.errorStatus'))

            addRowToSheet(sheet, headerFields, 0)


            // Werte holen
            List infoLineIndices = result.errorMessages.findAll{ it.status == ErrorMessageStatus.INFO }.collect{it.lineIndex}
            // Status lookups for the data sheet use this result's own messages, not the
            // workbook-wide lists used for the info and error sheets.
            List valueItems = result.values
            List errorLineIndices = result.errorMessages.findAll{ it.status == ErrorMessageStatus.FAILED}.collect{it.lineIndex}
            // When the setting is off, failed lines are removed before rows are numbered, so the
            // sheet keeps consecutive rows with no gaps.
            if(!showErrorLinesInDataSheet){
                // keine fehlerhaften Zeilen im Blatt anzeigen
                valueItems = valueItems.findAll{ !errorLineIndices.contains(it.lineIndex) }
            }

            // Daten mit Zeilennummer des Eintrags
            valueItems.eachWithIndex{ value, rowIndex ->

                List columns = value?.valueItems?.collect{it.extendedValue}
                // The line number is inserted at column 0 before the status is inserted at column
                // 1, so the item values start at column 2, as in the header.
                columns.add(0, Helper.plus1(value?.lineIndex))

                // Fehlerstatus
                String status = ""
                // A Groovy closure case matches when the closure returns a truthy value, and the
                // cases are tested in order. A line that has both an error and an info message is
                // therefore labelled as an error.
                switch(value.lineIndex){
                    case {errorLineIndices.contains(value.lineIndex)} :
                        status = resolveMessageKey('dataSheet.header.errorStatus.error')
                        break
                    case { infoLineIndices.contains(value.lineIndex)}:
                        status = resolveMessageKey('dataSheet.header.errorStatus.info')
                        break
                    default :
                        status = resolveMessageKey('dataSheet.header.errorStatus.ok')
                        break
                }
                columns.add(1, status)

                // The +1 keeps row 0 free for the header.
                List zeile = addRowToSheet(sheet, columns, rowIndex + 1)

                // different coloring
                if(colorModeOn){
                    // Error rows are filled red across every cell, while info and OK rows only
                    // colour the status cell at index 1.
                    switch(value.lineIndex){
                        case {errorLineIndices.contains(value.lineIndex)} :
                            zeile.each{it.setCellStyle(styleRed)}
                            break
                        case { infoLineIndices.contains(value.lineIndex)} :
                            zeile.get(1).setCellStyle(styleOrange)
                            break
                        default :
                            zeile.get(1).setCellStyle(styleGreen)
                            break
                    }
                }
            }
		}

        // Blatt fuer infos
        String infoSheetName = resolveMessageKey('infoSheet.title')
        // The info and error sheets are created after all data sheets, so they come last in the
        // workbook in that order.
        XSSFSheet infoSheet = workbook.createSheet(infoSheetName)

        addRowToSheet(infoSheet, retrieveHeaderForInfoSheet(), 0) // Ueberschriften

        infos.eachWithIndex{ ErrorMessageBean entry, int i ->
            List zeile = addRowToSheet(infoSheet, [Helper.plus1(entry.lineIndex),Helper.plus1(entry.columnIndex),entry.status, entry.message], i + 1)
            if(colorModeOn){
                zeile.get(2).setCellStyle(styleOrange)
            }
        }

        // Blatt fuer errors
        String errorSheetName = resolveMessageKey('errorSheet.title')
        XSSFSheet errorSheet = workbook.createSheet(errorSheetName)

        addRowToSheet(errorSheet, retrieveHeaderForErrorSheet(), 0) // Ueberschriften

        errors.eachWithIndex{ ErrorMessageBean entry, int i ->
            List zeile = addRowToSheet(errorSheet, [Helper.plus1(entry.lineIndex),Helper.plus1(entry.columnIndex),entry.status, entry.message], i + 1)
            if(colorModeOn){
                zeile.get(2).setCellStyle(styleRed)
            }
        }
    }

    /**
     * @return liste von Uebertiteln fuer errorSheet
     */
    private static List<String> retrieveHeaderForErrorSheet(){
        // The four keys give the column headers for line, column, status and description, in the
        // same order as the error rows built in populateWorkBook.
        return ['errorSheet.header.lineNumber', 'errorSheet.header.columnNumber', 'errorSheet.header.status', 'errorSheet.header.description'].collect{
            return resolveMessageKey(it)
        }
    }

    /**
     * @return        liste von Uebertiteln fuer infoSheet
     */
    private static List<String> retrieveHeaderForInfoSheet(){
        return ['infoSheet.header.lineNumber', 'infoSheet.header.columnNumber', 'infoSheet.header.status', 'infoSheet.header.description'].collect{
            return resolveMessageKey(it)
        }
    }

    private static String resolveMessageKey(String key){
        // Every lookup passes an empty argument map, so none of the Excel texts are parameterised.
        return MessageResolver.getInstance().resolveExcelMessage(key, [:])
    }

    /**
     * Zeile in Sheet hinzufuegen
     * @param sheet   - Blatt
     * @param columnItems       -  Werte in den Spalten
     * @param rowIndex   -  Zeilennummer
     *
     * @return angelegte Zellen
     */
    private static List<Cell> addRowToSheet(XSSFSheet sheet, List<String> columnItems, Integer rowIndex){

        // The created cells are returned so that callers can style them after the values have been
        // set.
        List<Cell> result = []

        Row row = sheet.createRow(rowIndex)

        columnItems.eachWithIndex{ item, columnIndex ->
            Cell cell = row.createCell(columnIndex)

            // Assigning to a String variable makes Groovy convert numbers and enum statuses to
            // text, so every cell is written as a string value.
            String cellValue = item
            cell.setCellValue(cellValue)
            result << cell
        }

        return result
    }

}
