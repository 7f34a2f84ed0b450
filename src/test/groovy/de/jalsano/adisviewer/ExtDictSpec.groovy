/*
 * Drives the running viewer against an external H2 dictionary built from the project's script. The
 * database has its own credentials, and entity 100001 is renamed to 'Rind' in every language row.
 * setupSpec stores preferences that make start-up ask to reopen that dictionary, then launches
 * Main. The @Stepwise features run in order and share the main stage, its controller and the
 * preferences, so each feature starts from the state the previous one left. openSample,
 * externalSelected and logIn do what the Open menu, the settings menu and the login dialog do,
 * without file choosers.
 */
package de.jalsano.adisviewer

import de.jalsano.adisviewer.controllers.MainWindowController
import de.jalsano.adisviewer.stages.FileLoadingStage
import de.jalsano.adisviewer.usersettings.Prefs
import javafx.stage.Stage
import org.h2.tools.RunScript
import spock.lang.Shared
import spock.lang.Specification
import spock.lang.Stepwise
import spock.lang.TempDir

import java.nio.charset.StandardCharsets
import java.sql.DriverManager

import static de.jalsano.adisviewer.Fx.*

@Stepwise
class ExtDictSpec extends Specification {

    @TempDir @Shared File dir
    @Shared File external
    @Shared Stage main
    @Shared MainWindowController controller

    def setupSpec() {
        // the project's dictionary script, with its own user and password and one entity renamed
        String url = "jdbc:h2:file:${dir}/external"
        RunScript.execute(url, 'tester', 'secret', 'src/main/sql/ADED.sql', StandardCharsets.UTF_8, false)
        DriverManager.getConnection(url, 'tester', 'secret').withCloseable {
            // Without a LANGUAGE condition, every language row of entity 100001 is renamed.
            it.prepareStatement('UPDATE ENTITY_INT SET NAME = ? WHERE ENTITY = ?').with {
                setString(1, 'Rind')
                setInt(2, 100001)
                executeUpdate()
            }
        }
        external = new File(dir, 'external.mv.db')
        // Clears preferences left by earlier runs before the reopen settings are stored.
        Prefs.get().clear()
        Prefs.get().putBoolean(Prefs.EXT_DD_OPEN, true)
        Prefs.get().put(Prefs.DD_OPEN_PATH, external.path)
        Prefs.get().put(Prefs.EXT_DD_USER, 'tester')
        Prefs.get().put(Prefs.EXT_DD_PASS, 'secret')
        // Main runs on a daemon thread, so the first feature has to wait for its windows.
        launch()
    }

    /** What the Open menu does once the file is chosen; answers the entity nodes of the loaded tree. */
    List<String> openSample() {
        // Remembering the old storage lets the wait notice a new load even when a file was already
        // open.
        Object before = controller.currentStorage
        File sample = new File('samples/example.ads')
        run {
            // Creating the stage starts the load; both steps run in one FX-thread call, as they do
            // in the menu handler.
            new FileLoadingStage(sample, main, controller)
            controller.currentOpenFile = sample
        }
        waitUntil { controller.currentStorage != null && !controller.currentStorage.is(before) }
        // Tree labels have the form 'number name (count)'.
        run { node(main, 'adisGuiTree').root.children*.value*.toString() }
    }

    boolean externalSelected() {
        run { menuItem(main, 'menuItemSettingsExtDataDictChooser').selected }
    }

    void logIn(String user, String pass) {
        Stage login = stage('gui.dataDictImport.login.title')
        run {
            node(login, 'loginUser').text = user
            node(login, 'loginPass').text = pass
        }
        fire(login, 'buttonOK')
    }

    def "the reopen prompt at start opens the stored dictionary, and a file opened then resolves its entities from it"() {
        when:
        fire(stage('gui.prompt.reopenDD.title'), 'buttonConfirm')
        main = window('adis-viewer 1.0.0')
        controller = controllerOf(main)
        waitUntil { externalSelected() }

        then:
        Prefs.get().getBoolean(Prefs.EXT_DD_OPEN, false)
        // The stored path is absolute even though setupSpec stored it as given.
        Prefs.get().get(Prefs.DD_OPEN_PATH, '') == external.absolutePath
        openSample().contains('100001 Rind (1)')
    }

    def "the internal item goes back to the bundled dictionary; logging in to the external one with a file open tells that the file was read with the old one"() {
        when:
        fire(main, 'menuItemSettingsUseIntDataDict')

        then:
        !externalSelected()
        openSample().contains('100001 Tier (1)')

        when: 'no user is stored any more, so the login asks for one'
        // Calls the controller directly, bypassing the file chooser.
        run { controller.openExtDataDict(external) }
        logIn('tester', 'secret')

        then:
        stage('gui.DDFileLoading.error.window.oldAdisFileTitle')
        externalSelected()
        openSample().contains('100001 Rind (1)')
    }

    def "a wrong password leads back to the login with its message"() {
        given:
        Prefs.get().put(Prefs.EXT_DD_USER, 'tester')
        // A wrong stored password makes the open fall back to the login dialog.
        Prefs.get().put(Prefs.EXT_DD_PASS, 'wrong')

        when:
        run { controller.openExtDataDict(external) }
        Stage login = stage('gui.dataDictImport.login.title')

        then:
        node(login, 'errorMessageLabel').text == text('gui.dataDictImport.login.wrongCredentials')
        // Until a login succeeds, the internal dictionary stays selected.
        !externalSelected()

        when:
        logIn('tester', 'secret')

        then:
        waitUntil { externalSelected() }
    }

    def "a #what shows its error window and selects the internal dictionary"() {
        given:
        Prefs.get().put(Prefs.EXT_DD_USER, 'tester')
        Prefs.get().put(Prefs.EXT_DD_PASS, 'secret')

        when:
        run { controller.openExtDataDict(file(dir)) }
        Stage error = stage('gui.DDFileLoading.error.window.title')

        then:
        node(error, 'errorMessageLabel').text == text(key)
        !externalSelected()

        // Closes the error window so later stage lookups cannot find it by its title.
        cleanup:
        fire(error, 'buttonOK')

        where:
        what                      | file                                                          | key
        'missing database'        | { File d -> new File(d, 'missing.mv.db') }                    | 'gui.DDFileLoading.error.window.notfound'
        'file that is no H2 file' | { File d -> new File(d, 'text.mv.db').tap { it.text = 'x' } } | 'gui.DDFileLoading.error.window.unknown'
    }

    def "an empty user in the login shows the error window, and no check starts"() {
        given:
        Prefs.get().put(Prefs.EXT_DD_USER, '')

        when:
        run { controller.openExtDataDict(external) }
        // An empty user is rejected before any database check, so no progress window may be
        // showing.
        logIn('', '')
        Stage error = stage('gui.DDFileLoading.error.window.title')

        then:
        node(error, 'errorMessageLabel').text == text('gui.DDFileLoading.error.window.unallowedUser')
        run { !Stage.windows.any { it.showing && it.title == text('gui.dataDictImport.progress.title') } }
    }

    def "accepting the reopen prompt when the stored dictionary is gone still shows the main window"() {
        given:
        Prefs.get().putBoolean(Prefs.EXT_DD_OPEN, true)
        Prefs.get().put(Prefs.DD_OPEN_PATH, new File(dir, 'gone.mv.db').path)
        // A second viewer instance on a new stage, started with a stored dictionary path that does
        // not exist.
        Stage second = run { new Stage().tap { new Main().start(it) } }

        when:
        fire(stage('gui.prompt.reopenDD.title'), 'buttonConfirm')

        then:
        waitUntil { second.showing }
    }
}
