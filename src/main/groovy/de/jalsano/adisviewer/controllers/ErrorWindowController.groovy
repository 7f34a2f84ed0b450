/*
 * Controls an error dialog whose button and labels FXML injects. The JavaFX initialize makes OK
 * close the stored stage. The three-argument initialize then supplies that stage, the file path
 * and the resolved message.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adisviewer.errorhandling.MessageResolver

import javafx.event.Event
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.stage.Stage

class ErrorWindowController implements Initializable {
    @FXML
    private Button buttonOK
    @FXML
    private Label errorFileNameLabel

    @FXML
    private Label errorMessageLabel

    private Stage stage

    void initialize(final Stage stage, final String filePath, final String errorMessageLabelKey) {
        this.stage = stage
        this.errorFileNameLabel.setText(filePath)
        this.errorMessageLabel.setText(MessageResolver.resolve(errorMessageLabelKey))
    }

    @Override
    void initialize(final URL location, final ResourceBundle resources) {
        // The handler reads the stage field when clicked, so the stage only has to be set before
        // the first click.
        buttonOK.setOnAction { Event event ->
            stage.close()
        }
    }
}
