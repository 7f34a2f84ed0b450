/*
 * Starts the viewer with the sample file through its real Main. In @Stepwise order, on one shared
 * main window, it checks the tree, the entity table, the FXML loader, the naming menu, the Excel
 * export, the info window and the large-file warning. Later features rely on earlier state: the
 * naming feature ends on German names, and the export writes the storage loaded at start. pageText
 * waits until a pagination's web page has a document and returns its whole text.
 */
package de.jalsano.adisviewer

import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adisviewer.controllers.ErrorWindowController
import de.jalsano.adisviewer.controllers.MainWindowController
import de.jalsano.adisviewer.stages.ExcelExportStage
import de.jalsano.adisviewer.stages.FileSizeWarningStage
import de.jalsano.adisviewer.usersettings.Prefs
import de.jalsano.adisviewer.util.AdisFxmlLoader
import javafx.fxml.FXMLLoader
import javafx.scene.Scene
import javafx.scene.control.TableCell
import javafx.scene.control.TreeItem
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.web.WebView
import javafx.stage.Stage
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import spock.lang.Shared
import spock.lang.Specification
import spock.lang.Stepwise
import spock.lang.TempDir

import static de.jalsano.adisviewer.Fx.*

@Stepwise
class ViewerSpec extends Specification {

    @Shared Stage main
    @Shared MainWindowController controller
    @TempDir @Shared File dir

    def setupSpec() {
        // Clears preferences left by earlier runs, so the default naming and the default
        // dictionary apply.
        Prefs.get().clear()
        launch('samples/example.ads')
        main = window('adis-viewer 1.0.0')
        controller = controllerOf(main)
        // The file loads in the background, so the wait ends only once a storage exists.
        waitUntil { controller.currentStorage != null }
    }

    static String pageText(Stage stage, String paginationId) {
        WebView view = null
        // The view is assigned inside the condition, so it holds the found web view once the
        // document is there.
        waitUntil { (view = node(stage, paginationId).lookup('.web-view')) && view.engine.document }
        run { view.engine.document.documentElement.textContent }
    }

    def "start with the sample file shows its tree and the file, error and info pages"() {
        when:
        List<String> entities = run { node(main, 'adisGuiTree').root.children*.value*.toString() }
        List messages = controller.currentStorage.errorMessages

        then:
        entities == ['Header (1)', '100001 Tier (1)', '100002 Milchkontrolle (1)', '100009 N/A (1)']
        node(main, 'adisFileContentPaginationLabel').text.contains('15')
        pageText(main, 'adisGuiFilePagination').contains('CThis is a comment line')
        // Every FAILED message must be on the error page and every INFO message on the info page;
        // an empty list passes.
        messages.findAll { it.status == ErrorMessageStatus.FAILED }.every { pageText(main, 'adisGuiErrorMessagesPagination').contains(it.message) }
        messages.findAll { it.status == ErrorMessageStatus.INFO }.every { pageText(main, 'adisGuiInfoMessagesPagination').contains(it.message) }
    }

    def "an entity node fills the table, and a click on a column selects its item node"() {
        given:
        def tree = node(main, 'adisGuiTree')
        def table = node(main, 'adisGuiEntityTable')
        TreeItem animal = run { tree.root.children[1] }
        // Selects the node, waits for a filled cell in column 2, the second item column after the
        // line number, and fires one primary-button click on it.
        def selectAndClickSecondColumn = { TreeItem node ->
            run { tree.selectionModel.select(node) }
            TableCell cell = null
            waitUntil { cell = table.lookupAll('.table-cell').find { it.tableColumn == table.columns[2] && it.item } }
            run { cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)) }
        }

        when:
        selectAndClickSecondColumn(animal)

        then:
        run { table.columns*.text } == [text('gui.entityTable.header.lineNumber'), 'Tiernummer', 'Geburtsdatum (CCYYMMDD)', 'Geschlecht', 'Gewicht (kg)', 'Absender']
        run { table.items.collect { row -> row*.value.take(4) } } == [['4', 'DE0123456789', '15.03.2020', '2']]
        // A click on that column selects the matching second item node.
        run { tree.selectionModel.selectedItem } == animal.children[1]
        run { table.columns[2].styleClass.contains('table-column-marked') }

        when: 'the same click after selecting a field node below the first item'
        // A field node lies two levels below the entity, and the click still selects the item node
        // of the clicked column.
        selectAndClickSecondColumn(animal.children[0].children[0])

        then:
        run { tree.selectionModel.selectedItem } == animal.children[1]
    }

    def "the shared FXML loader loads one view after another, each with its own controller"() {
        when:
        List roots = run { ['info.fxml', 'error.fxml'].collect { AdisFxmlLoader.instance.loadFxmlFile(it) } }

        then:
        roots[0].lookup('#versionLabel') && roots[1].lookup('#errorMessageLabel')
        AdisFxmlLoader.instance.controller instanceof ErrorWindowController
    }

    def "the naming menu relabels the tree and the table"() {
        def animal = { run { node(main, 'adisGuiTree').root.children[1].value.toString() } }

        when:
        fire(main, 'menuItemSettingsNamingIdentifier')
        then:
        animal() == '100001 ANIMAL (1)'
        // Column 1, the first item column, is relabelled along with the tree.
        run { node(main, 'adisGuiEntityTable').columns[1].text } == 'ANIMAL_ID'

        when:
        fire(main, 'menuItemSettingsNamingEnglish')
        then:
        animal() == '100001 Animal (1)'

        when:
        fire(main, 'menuItemSettingsNamingGerman')
        // German naming is restored here, and the features that follow expect it.
        then:
        animal() == '100001 Tier (1)'
    }

    def "the export writes the workbook, and without a loaded file it shows the error window"() {
        given:
        File target = new File(dir, 'example.xlsx')
        // A snapshot of the threads lets the feature wait for the export's worker threads to end.
        Set<Thread> threadsBefore = Thread.allStackTraces.keySet()

        when: 'what the menu does once the directory is chosen'
        // Creating the stage starts the export into the given file, as the menu does once a folder
        // is chosen.
        run { new ExcelExportStage(target, main, controller.currentStorage) }
        waitUntil { node(stage('gui.excelExport.progress.title'), 'adisGuiStepLabel').text == text('gui.excelExport.progress.success') }

        then:
        new XSSFWorkbook(target).withCloseable { it.sheetIterator()*.sheetName }.any { it.startsWith('Tier (') }
        // Threads named 'pool-' come from the default executor thread factory; the wait ends once
        // the export's threads are gone.
        waitUntil { !(Thread.allStackTraces.keySet() - threadsBefore).any { it.name.startsWith('pool-') } }

        when:
        fire(stage('gui.excelExport.progress.title'), 'progressButton')
        // A fresh main window from the same FXML, whose controller has no loaded file.
        Stage empty = run {
            new Stage(scene: new Scene(FXMLLoader.load(getClass().getResource('/mainwindow.fxml'), ResourceBundle.getBundle('guiMessages'))))
        }
        run { empty.show() }
        fire(empty, 'menuItemExcelConversion')

        then:
        node(stage('gui.excelExport.error.window.title'), 'errorMessageLabel').text == text('gui.excelExport.progress.noFileLoaded')
    }

    def "the info window shows the version and the date of the data dictionary"() {
        when:
        fire(main, 'adisGuiInfoMenuItem')
        Stage info = stage('gui.info.version.title')

        then:
        node(info, 'versionLabel').text == '1.0.0'
        node(info, 'dataDictionaryLabel').text == '30.06.2024'
    }

    def "a file over 10 MB shows the warning, and yes loads it"() {
        given:
        File big = new File(dir, 'big.ads')
        big.withWriter('ISO-8859-1') { writer ->
            writer << new File('samples/example.ads').getText('ISO-8859-1').readLines().dropRight(2).join('\n') << '\n'
            // 120000 lines of 101 bytes each add about 12.1 million bytes; the label is expected
            // to show 11 MB.
            120_000.times { writer << 'C' + 'x' * 99 << '\n' }
            writer << 'EN\nZ\n'
        }

        when: 'what the Open menu does for this file'
        run { new FileSizeWarningStage(big, main, controller) }
        Stage warning = stage('gui.fileSizeWarning.title')

        then:
        node(warning, 'fileSizeLabel').text == '11 MB'

        when:
        fire(warning, 'buttonYes')

        then:
        stage('gui.fileLoading.window.title')
        // The four results match the four entity nodes of the sample, and the title label shows
        // the big file's path.
        waitUntil { controller.currentStorage.results.size() == 4 && run { node(main, 'adisGuiWebViewTitleLabel').text } == big.absolutePath }
        // After loading, the file's path is stored as the last opened path.
        Prefs.get().get(Prefs.FILE_OPEN_PATH, '') == big.absolutePath
    }
}
