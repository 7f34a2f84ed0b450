/*
 * Collects data dictionary credentials for an import. The FXML loader wires the OK button, then
 * the caller passes the dialog stage, an optional message key and the import stage that OK
 * resumes. A non-blank user name is stored in the active configuration, and in preferences only
 * when the save box is ticked. The dialog then closes and the database check starts.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.stages.DataDictImportStage
import de.jalsano.adisviewer.stages.ErrorStage
import de.jalsano.adisviewer.usersettings.Prefs

import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.PasswordField
import javafx.scene.control.TextField
import javafx.stage.Stage

class LoginWindowController implements Initializable {
	@FXML private Button buttonOK
	@FXML private Label errorMessageLabel
	@FXML private TextField loginUser
	@FXML private PasswordField loginPass
	@FXML private CheckBox saveCredentials

	private Stage stage
	private DataDictImportStage importStage

	void initialize(Stage stage, final String errorMessageLabelKey, final DataDictImportStage importStage) {
		this.stage = stage
		this.importStage = importStage
		// An empty key leaves the label's FXML text unchanged; any other key is resolved into a
		// message shown to the user.
		if (!errorMessageLabelKey.equals("")){
			errorMessageLabel.setText(MessageResolver.resolve(errorMessageLabelKey))
		}
	}

	void initialize(final URL location, final ResourceBundle resources) {

		buttonOK.setOnAction({ final javafx.event.Event event ->

			// save logindata when not empty
			if (!loginUser.getText().trim().equals("")) {
				if (saveCredentials.isSelected()){
					Prefs.get().put(Prefs.EXT_DD_USER, loginUser.getText() )
					Prefs.get().put(Prefs.EXT_DD_PASS, loginPass.getText() )
				}else{
					// Unticking clears previously saved credentials, yet the values below still go
					// into the active configuration for this session.
					Prefs.get().put(Prefs.EXT_DD_USER, "" )
					Prefs.get().put(Prefs.EXT_DD_PASS, "" )
				}
				// SETTINGS
				ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_USER, loginUser.getText())
				ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_PASS, loginPass.getText())
				
				this.stage.close()
				this.importStage.startDBCheck()
			} else {
				loginUser.setText("")
				new ErrorStage(stage.getScene().getWindow(),"",
						"gui.DDFileLoading.error.window.unallowedUser",
						"gui.DDFileLoading.error.window.title")
			}
		})
	}
}
