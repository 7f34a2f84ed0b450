/*
 * Builds and immediately shows a modal, always-on-top error window from error.fxml, so calling the
 * constructor is enough and callers keep no reference. The title comes from resolving the title
 * key through MessageResolver. The message key and the file path go to the controller's initialize
 * together with the stage itself.
 */
package de.jalsano.adisviewer.stages

import de.jalsano.adisviewer.controllers.ErrorWindowController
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
 * Loads the generic errorStage
 */
class ErrorStage extends Stage {
    private Window owner

    /**
     * @param owner The parent window.
     * @param filePath The filepath of the file that caused the exception or an empty string.
     * @param errorMessageKey A string value of the message in the sourcefiles that will be passed to the stage.
     * @param errorStageTitleKey A string value of the stage titel messagekey in the messagefiles.
     */
    ErrorStage(Window owner, String filePath, String errorMessageKey, String errorStageTitleKey) {
        this.owner = owner

        getIcons().add(new Image("lkv_icon.png"))
        FXMLLoader loader = new FXMLLoader(ClassPathHelper.loadResource("error.fxml"), ResourceBundle.getBundle("guiMessages"))
        Parent errorRoot = loader.load()
        ErrorWindowController controller = loader.<ErrorWindowController> getController()
        // Callers that have no file pass an empty string as the path, for example the unknown and
        // privileges errors in DataDictImportStage.
        controller.initialize(this, filePath, errorMessageKey)

        setTitle(MessageResolver.resolve(errorStageTitleKey))
        setAlwaysOnTop(true)
        setScene(new Scene(errorRoot))
        setResizable(false)
        initModality(Modality.APPLICATION_MODAL)
        initOwner(owner)
        centerOnScreen()
        // This comes last because JavaFX requires initModality and initOwner before the first
        // show.
        show()
    }
}
