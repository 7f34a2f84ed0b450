/*
 * Drives a confirm/cancel prompt window and shows a message text looked up through
 * MessageResolver. initialize must run first with the window's stage, because every button handler
 * closes that stage. Callers then attach a confirm action and, optionally, a cancel action, and
 * each runs before the window closes.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adisviewer.errorhandling.MessageResolver

import javafx.event.ActionEvent
import javafx.event.Event
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.stage.Stage

class PromptWindowController {

  @FXML private Button buttonConfirm, buttonCancel
  @FXML private Label messageLabel

  private Stage stage

  void initialize(Stage stage) {
    this.stage = stage

    // Abbrechen Button schließt das Fenster
    buttonCancel.setOnAction({ Event e ->
      this.stage.close()
    })
  }

  /** Setzt die anzuzeigende Nachricht */
  void setMessageKey(String msg) {
    messageLabel.setText(MessageResolver.resolve(msg))
  }

  void setButtonConfirmListener(EventHandler<ActionEvent> confirm) {
    // Der Bestätigen Button schließt das Fenster und führt die übergebene EventHandler confirm aus
    buttonConfirm.setOnAction({ Event e ->
      confirm.handle(e)
      // This runs after the handler, so the window stays open if confirm throws.
      stage.close()
    })
  }

  void setButtonCancelListener(EventHandler<ActionEvent> cancel) {
    // nichts tun, wenn kein EventHandler für cancel übergeben

    if (cancel == null) { return }

    // Der Abbrechen Button schließt das Fenster und führt den übergebenen EventHandler cancel aus
    buttonCancel.setOnAction({ Event e ->
      cancel.handle(e)
      stage.close()
    })
  }
}
