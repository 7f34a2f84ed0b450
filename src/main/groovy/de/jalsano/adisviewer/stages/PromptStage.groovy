/*
 * Builds and immediately shows a modal confirmation window. The constructor loads the prompt
 * layout from the classpath with the guiMessages bundle, then hands the message key, the stage
 * itself and both button handlers to the layout's controller. Only after that does it set the
 * title, scene and window behaviour and show the window. Callers learn the user's choice only
 * through the confirm and cancel handlers they pass in.
 */
package de.jalsano.adisviewer.stages

import de.jalsano.adisviewer.controllers.PromptWindowController
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.util.ClassPathHelper

import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.fxml.FXMLLoader
import javafx.scene.Parent
import javafx.scene.Scene
import javafx.scene.image.Image
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.stage.Window

/**
 * Modaler Prompt-Dialog für Bestätigungsfenster	
 */
public class PromptStage extends Stage {
  private Window owner
  
  
  public PromptStage(
      Window owner,
      String promptMessageKey,
      String promptStageTitleKey,
      EventHandler<ActionEvent> confirm,
      EventHandler<ActionEvent> cancel) {
    
    this.owner = owner
    
    this.getIcons().add(new Image("lkv_icon.png"))

    // Über den FXMLLoader wird das Fenster geladen
    FXMLLoader loader = new FXMLLoader(ClassPathHelper.loadResource("prompt.fxml"), ResourceBundle.getBundle("guiMessages"))
    Parent promptRoot = loader.load()
    
    PromptWindowController controller = loader.getController()
    controller.setMessageKey(promptMessageKey)
    controller.initialize(this)
    controller.setButtonConfirmListener(confirm)
    controller.setButtonCancelListener(cancel)
    
    // Jetzt ist das Fenster geladen worden, muss aber noch konfiguriert werden.
    this.setTitle(MessageResolver.resolve(promptStageTitleKey))
    this.setAlwaysOnTop(true)
    this.setScene(new Scene(promptRoot))
    this.setResizable(false)
    // initModality and initOwner must run before show, because JavaFX rejects them on a window
    // that is already showing, so show has to stay the last step.
    this.initModality(Modality.APPLICATION_MODAL)
    this.initOwner(owner)
    this.centerOnScreen()
    this.show()
	}
}
