/*
 * Builds a modal progress window from excelExport.fxml and starts the export in its controller,
 * passing the target file, the result storage, the owner and this stage. The export is started
 * inside the constructor before the title, scene and modality are set. The window is shown only
 * after startExporting returns.
 */
package de.jalsano.adisviewer.stages

import de.jalsano.adis.fileprocessor.FileProcessorResultStorage
import de.jalsano.adisviewer.controllers.ExcelExportController
import de.jalsano.adisviewer.controllers.MainWindowController
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.util.ClassPathHelper

import javafx.fxml.FXMLLoader
import javafx.scene.Parent
import javafx.scene.Scene
import javafx.scene.image.Image
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.stage.Window

/**
 * Loads the excel export progress view.
 */
class ExcelExportStage extends Stage {

    private Window owner
    private MainWindowController receiver

    ExcelExportStage(File file, Window owner, FileProcessorResultStorage storage) {
        this.owner = owner
        this.receiver = receiver

        getIcons().add(new Image("lkv_icon.png"))
        FXMLLoader loader = new FXMLLoader(ClassPathHelper.loadResource("excelExport.fxml"), ResourceBundle.getBundle("guiMessages"))
        Parent root = loader.load()
        ExcelExportController excelExportController = loader.<ExcelExportController> getController()
        // The controller receives this stage while it is still unconfigured, and it must not show
        // it, because initModality and initOwner below would then throw.
        excelExportController.startExporting(file, storage, owner, this)

        setTitle(MessageResolver.resolve("gui.excelExport.progress.title"))
        setAlwaysOnTop(true)
        setScene(new Scene(root))
        setResizable(false)
        initModality(Modality.APPLICATION_MODAL)
        initOwner(owner)
        centerOnScreen()
        show()
    }
}
