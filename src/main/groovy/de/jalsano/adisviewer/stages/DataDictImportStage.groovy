/*
 * Builds an application-modal, always-on-top progress window from dataDictImport.fxml, and a
 * listener that reacts to the database state reported by the controller's data dictionary check.
 * Callers first construct the stage and then call startDBCheck, which hands the file path and the
 * listener to the controller and shows the window. For each failure state the listener closes the
 * EMF, calls updateDataDictToggleGroup(true) on the main window controller, and then shows an
 * error window or the login again. Any other state is treated as success, and the path is stored
 * in Prefs.
 */
package de.jalsano.adisviewer.stages

import de.jalsano.adis.datadictionary.DataDictionaryDatabase
import de.jalsano.adis.datadictionary.DataDictionaryService
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adisviewer.controllers.DataDictImportController
import de.jalsano.adisviewer.controllers.MainWindowController
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.usersettings.Prefs
import de.jalsano.adisviewer.util.ClassPathHelper

import javafx.fxml.FXMLLoader
import javafx.scene.Parent
import javafx.scene.Scene
import javafx.scene.image.Image
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.stage.Window

/**
 * Loads the data dictionary import progress view.
 */
class DataDictImportStage extends Stage {

    private Window owner
    private DataDictImportController dataDictImportController
    private String filePath
    private DBResultListener listener

    /**
     * @param filePath Path of the data dictionary database file.
     */
    DataDictImportStage(String filePath, Window owner, MainWindowController receiver, LoginStage loginStage) {
        this.filePath = filePath

        // When no login stage is passed in, one is created for the same file, owner and receiver,
        // so the wrong-credentials branch always has a login stage to show.
        if (loginStage == null) { loginStage = new LoginStage(filePath, owner, receiver) }

        getIcons().add(new Image("lkv_icon.png"))
        FXMLLoader loader = new FXMLLoader(ClassPathHelper.loadResource("dataDictImport.fxml"), ResourceBundle.getBundle("guiMessages"))
        Parent root = loader.load()
        // The controller only exists after load(), and it is kept in a field so that startDBCheck
        // can reach it.
        dataDictImportController = loader.<DataDictImportController> getController()
        listener = new DBResultListener() {
            @Override
            void processResult(DataDictionaryService.DBState state) {
                // Every listed failure branch closes the EMF and passes true to
                // updateDataDictToggleGroup, and only the default branch passes false.
                switch (state) {
                    case DataDictionaryService.DBState.WRONG_CREDENTIALS:
                        // Both stored credential values are blanked before any new prompt, and the
                        // login is shown again only while receiver reports the external data
                        // dictionary as selected.
                        ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_USER, "")
                        ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_PASS, "")
                        DataDictionaryDatabase.getInstance().closeEMF()
                        receiver.updateDataDictToggleGroup(true)
                        if (receiver.isExtDataDictSelected()) { loginStage.showLogin(true) }
                        break
                    case DataDictionaryService.DBState.NOT_FOUND:
                        DataDictionaryDatabase.getInstance().closeEMF()
                        receiver.updateDataDictToggleGroup(true)
                        // The not-found branch is the only one that passes filePath to the error
                        // window, while the other errors pass an empty string.
                        new ErrorStage(owner, filePath, "gui.DDFileLoading.error.window.notfound", "gui.DDFileLoading.error.window.title")
                        break
                    case DataDictionaryService.DBState.UNKNOWN_ERROR:
                        DataDictionaryDatabase.getInstance().closeEMF()
                        receiver.updateDataDictToggleGroup(true)
                        new ErrorStage(owner, "", "gui.DDFileLoading.error.window.unknown", "gui.DDFileLoading.error.window.title")
                        break
                    case DataDictionaryService.DBState.MISSING_PRIVILEGES:
                        DataDictionaryDatabase.getInstance().closeEMF()
                        receiver.updateDataDictToggleGroup(true)
                        new ErrorStage(owner, "", "gui.DDFileLoading.error.window.privileges", "gui.DDFileLoading.error.window.title")
                        break
                    default:
                        receiver.updateDataDictToggleGroup(false)
                        // Every state not matched above, whatever its value, ends here and records
                        // the path under Prefs.DD_OPEN_PATH.
                        Prefs.get().put(Prefs.DD_OPEN_PATH, filePath)

                        // If the main window already has an open file, an extra notice window with
                        // the oldAdisFile message follows, but the dictionary path stays stored.
                        if (receiver.currentOpenFile != null) {
                            new ErrorStage(owner, "", "gui.DDFileLoading.error.window.oldAdisFile", "gui.DDFileLoading.error.window.oldAdisFileTitle")
                        }
                        break
                }
            }
        }

        setTitle(MessageResolver.resolve("gui.dataDictImport.progress.title"))
        setAlwaysOnTop(true)
        setScene(new Scene(root))
        setResizable(false)
        // JavaFX rejects initModality and initOwner once a stage has been shown, so both are set
        // here and show() is left to startDBCheck.
        initModality(Modality.APPLICATION_MODAL)
        initOwner(owner)
        centerOnScreen()
    }

    /**
     * Starts the data dictionary check in the controller and shows the stage.
     */
    void startDBCheck() {
        // The check is handed to the controller before the window becomes visible, and results
        // reach the main window only through the listener.
        dataDictImportController.checkDataDict(this, filePath, listener)
        show()
    }

    /**
     * Callback that receives the database state from the data dictionary check.
     */
    abstract class DBResultListener {
        /**
         * The constructor implements this inline, and its switch decides what each state triggers.
         */
        abstract void processResult(DataDictionaryService.DBState state)
    }
}
