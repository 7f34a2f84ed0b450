/*
 * Builds an application-modal, always-on-top, fixed-size login window for the data dictionary
 * import and creates the import progress stage alongside it. Unlike the other stages, the
 * constructor does not show the window. Callers use showLogin, which initializes the controller
 * with this stage, an optional error message key and the import stage, then shows it.
 */
package de.jalsano.adisviewer.stages

import de.jalsano.adisviewer.controllers.LoginWindowController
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
 * Shows the login form and manages the data dictionary import progress stage
 */
public class LoginStage extends Stage
{
	/** reference to the import progress stage */
	private DataDictImportStage importStage
	
	/** reference to the login controller */
	private LoginWindowController controller
	
	/**
	 * Builds the stage
	 * @param filePath path of the data dictionary
	 * @param owner current main window
	 * @param receiver controller to receive the data dictionary
	 */
	public LoginStage(final String filePath, final Window owner, final MainWindowController receiver)
	{
		getIcons().add(new Image("lkv_icon.png"))
		FXMLLoader loader = new FXMLLoader(ClassPathHelper.loadResource('login.fxml'), ResourceBundle.getBundle('guiMessages'))
		Parent root = loader.load()
		controller = loader.getController()
		title = MessageResolver.resolve('gui.dataDictImport.login.title')
		alwaysOnTop = true
		scene = new Scene(root)
		resizable = false
		initModality(Modality.APPLICATION_MODAL)
		initOwner(owner)
		centerOnScreen()
		// Created last, after owner and modality are set, and handed this login stage so the
		// import stage holds a reference back to it.
		importStage = new DataDictImportStage(filePath, owner, receiver, this)
	}
	
	/**
	 * Initializes and shows the login form
	 * @param showErrorMsg true, when a login had previously occured and thus the credentials were wrong, otherwise false
	 */
	public void showLogin(boolean showErrorMsg)
	{
		// A false flag passes an empty key in place of the wrong-credentials message key.
		controller.initialize(this, showErrorMsg ? 'gui.dataDictImport.login.wrongCredentials' : '', importStage)
		show()
	}
}
