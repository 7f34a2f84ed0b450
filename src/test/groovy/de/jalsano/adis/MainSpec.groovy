/*
 * Runs the packaged command-line program in a child JVM, with its options passed as -D system
 * properties, and checks the Excel workbook it writes. runMain builds the java command, merges
 * stderr into stdout and asserts a zero exit code. readWorkbook and sheetsOf turn every sheet into
 * a map from sheet name to rows of cell strings, kept in sheet order. The features cover the
 * default output beside the input, each option, an external H2 dictionary, a run without FILE, and
 * the two static AdisExcelFileCreator entry points called in the same JVM.
 */
package de.jalsano.adis

import de.jalsano.adis.excel.export.AdisExcelFileCreator
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.h2.tools.RunScript
import spock.lang.Specification
import spock.lang.TempDir

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.sql.DriverManager

/**
 * Runs the command-line export as a user does: java -cp on the packaged jar, options as system properties.
 */
class MainSpec extends Specification {

    /**
     * The code source of the compiled Main class; runMain puts it on the classpath together with a
     * sibling lib folder.
     */
    static final File JAR = new File(Main.protectionDomain.codeSource.location.toURI())
    /**
     * Resolved against the working directory, so the specs must run from the project root.
     */
    static final File SAMPLE = new File('samples/example.ads').absoluteFile

    @TempDir
    File dir

    static String runMain(Map<String, String> options) {
        List<String> command = [new File(System.getProperty('java.home'), 'bin/java').path]
        command += options.collect { key, value -> "-D${key}=${value}".toString() }
        command += ['-cp', "${JAR.path}${File.pathSeparator}${new File(JAR.parentFile, 'lib').path}/*".toString(), Main.name]
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start()
        // All output is read before waitFor, so a child that writes a lot cannot block on a full
        // pipe.
        String output = process.inputStream.getText('UTF-8')
        // Any non-zero exit fails the feature, so even a run without FILE must end normally.
        assert process.waitFor() == 0
        return output
    }

    static Map<String, List<List<String>>> readWorkbook(File file) {
        // withCloseable closes the workbook once the sheets have been copied into plain lists.
        new XSSFWorkbook(file).withCloseable { sheetsOf(it) }
    }

    static Map<String, List<List<String>>> sheetsOf(XSSFWorkbook workbook) {
        // collectEntries keeps insertion order, and the features compare sheet names by position.
        workbook.collectEntries { sheet ->
            [(sheet.sheetName): sheet.collect { row -> row.collect { it.toString() } }]
        }
    }

    def "the default export writes a data sheet per entity, the infos and the errors beside the file"() {
        given:
        File input = new File(dir, 'example.ads')
        // The sample is copied into the temp folder because the default output lands beside the
        // input file.
        input.bytes = SAMPLE.bytes

        when:
        runMain(FILE: input.path)
        Map<String, List<List<String>>> sheets = readWorkbook(new File(dir, 'example.xlsx'))

        then:
        sheets.keySet() as List == ['Kopfsatz (Zeile 1)', 'Tier (Zeile 3)', 'Milchkontrolle (Zeile 9)', '100009 (Zeile 12)', 'Infos', 'Fehler']
        sheets['Tier (Zeile 3)'] == [
                ['Zeile', 'Status', 'Tiernummer', 'Geburtsdatum (CCYYMMDD)', 'Geschlecht', 'Gewicht (kg)', 'Absender'],
                ['4', 'OK', 'DE0123456789', '15.03.2020', '2', '450,0', 'FARM01']]
        // Index 1 is the first info row after the header row.
        sheets['Infos'][1] == ['8', '1', 'INFO', "Zeile 8: Zeile vom Typ 'C' ignoriert: CThis is a comment line"]
        // tail() drops the header row, and take(3) keeps the first three cells of each error row.
        // Some rows have an empty second cell.
        sheets['Fehler'].tail()*.take(3) == [['5', '30', 'FAILED'], ['6', '29', 'FAILED'], ['7', '', 'FAILED'],
                                              ['11', '26', 'FAILED'], ['12', '', 'FAILED'], ['12', '', 'FAILED']]
        // Index 2 is the second error row; its message must quote the value '3'.
        sheets['Fehler'][2][3].contains("'3'")
    }

    def "each option changes what it should"() {
        given:
        File output = new File(dir, 'out')
        output.mkdirs()

        when:
        runMain(FILE: SAMPLE.path, OUTPUTDIR: output.path, NAMING: naming, NAMING_LANG: language, SHOW_ERROR_LINES: errorLines, SHOW_COLOR: color)
        Map<String, List<List<String>>> sheets
        FillPatternType colorOfFirstStatus
        new XSSFWorkbook(new File(output, 'example.xlsx')).withCloseable { workbook ->
            sheets = sheetsOf(workbook)
            // Sheet 1 is the first entity sheet after the header sheet. Cell 1 of row 1 is the
            // Status cell of its first data row, and its fill tells whether SHOW_COLOR took
            // effect.
            colorOfFirstStatus = workbook.getSheetAt(1).getRow(1).getCell(1).cellStyle.fillPatternEnum
        }

        then:
        sheets.keySet()[1] == animalSheet
        sheets[animalSheet][0][2] == animalKeyHeader
        sheets[animalSheet].size() == dataRows + 1
        colorOfFirstStatus == fill

        where:
        naming       | language | errorLines | color   || animalSheet                 | animalKeyHeader | dataRows | fill
        'identifier' | 'de'     | 'false'    | 'true'  || 'ANIMAL (Zeile 3)'          | 'ANIMAL_ID'     | 1        | FillPatternType.SOLID_FOREGROUND
        'name'       | 'en'     | 'true'     | 'false' || 'Animal (Zeile 3)'          | 'Animal number' | 4        | FillPatternType.NO_FILL
    }

    def "EXT_DD reads the entities from an external dictionary with its own credentials"() {
        given:
        String url = "jdbc:h2:file:${new File(dir, 'external').path}"
        // Creates a file-based H2 database from the project's dictionary script, owned by its own
        // user and password.
        RunScript.execute(url, 'tester', 'secret', 'src/main/sql/ADED.sql', StandardCharsets.UTF_8, false)
        DriverManager.getConnection(url, 'tester', 'secret').withCloseable { connection ->
            def update = connection.prepareStatement('UPDATE ENTITY_INT SET NAME = ? WHERE ENTITY = ? AND LANGUAGE = ?')
            update.setString(1, 'Rind')
            update.setInt(2, 100001)
            update.setString(3, 'deu')
            update.executeUpdate()
        }

        when:
        runMain(FILE: SAMPLE.path, OUTPUTDIR: dir.path, EXT_DD: new File(dir, 'external.mv.db').path, DD_USER: 'tester', DD_PASS: 'secret')

        // 'Rind' can only come from the modified external database, because the default run names
        // the same sheet 'Tier'.
        then:
        readWorkbook(new File(dir, 'example.xlsx')).keySet()[1] == 'Rind (Zeile 3)'
    }

    /**
     * A run without FILE must still exit with 0 and leave the output folder empty.
     */
    def "without FILE nothing is written"() {
        when:
        String output = runMain(OUTPUTDIR: dir.path)

        then:
        dir.list().length == 0
        !output.contains('Excel-Datei mit Adis-Datei-Informationen erfolgreich erzeugt')
    }

    def "createExcelForAdisLines writes the workbook for a list of lines"() {
        when:
        AdisExcelFileCreator.createExcelForAdisLines(Files.readAllLines(SAMPLE.toPath(), StandardCharsets.ISO_8859_1), 'lines', dir.path)

        then:
        readWorkbook(new File(dir, 'lines.xlsx')).keySet().containsAll(['Tier (Zeile 3)', 'Infos', 'Fehler'])
    }

    def "a bare file name without output folder writes the workbook beside the file; a failed write reaches the caller"() {
        given: 'a file in the working directory, named without a folder'
        // nanoTime makes the name unique in the working directory; cleanup deletes the file
        // afterwards.
        File input = new File("bare-${System.nanoTime()}.ads")
        input.bytes = SAMPLE.bytes
        // The expected workbook lies beside the input, also relative to the working directory.
        File workbook = new File(input.name.replace('.ads', '.xlsx'))

        when:
        AdisExcelFileCreator.createExcelForAdisFile(input.name, '')

        then:
        readWorkbook(workbook).keySet().contains('Tier (Zeile 3)')

        // The folder 'missing' is never created, so the write fails and the IOException must reach
        // this caller.
        when:
        AdisExcelFileCreator.createExcelForAdisLines(SAMPLE.readLines('ISO-8859-1'), 'lines', new File(dir, 'missing').path)

        then:
        thrown(IOException)

        // Runs even when a block fails, so no files stay behind in the working directory.
        cleanup:
        input.delete()
        workbook.delete()
    }
}
