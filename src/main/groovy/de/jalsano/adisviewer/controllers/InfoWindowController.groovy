/*
 * Fills the info dialog with the project's artifact id and version and the data dictionary dump
 * time from the active settings, and closes the dialog on OK.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adisviewer.usersettings.Configuration

import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.stage.Stage

class InfoWindowController implements Initializable {

	@FXML private Button buttonOK
	
	@FXML private Label versionLabel
	@FXML private Label artifactIdLabel
	@FXML private Label dataDictionaryLabel
	
	private Stage stage

	void initialize(Stage stage) {
		this.stage = stage
		
		// BUILDVERSION
		String artifactId = Configuration.getInstance().resolveStringForProjectKey('artifactId')
		String version = Configuration.getInstance().resolveStringForProjectKey('version')
		
		versionLabel.setText(version)
		artifactIdLabel.setText(artifactId)
		
		dataDictionaryLabel.setText(ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DataDictionary.KEY_DUMP_TIME))

	}

	/**
	 * The FXML loader calls this overload. The OK handler reads this.stage only when clicked, so
	 * initialize(Stage) must run before the button is pressed or there is no stage to close.
	 */
	void initialize(final URL location, final ResourceBundle resources) {

		buttonOK.setOnAction({ final javafx.event.Event event ->
			this.stage.close()
		})
	}
}
