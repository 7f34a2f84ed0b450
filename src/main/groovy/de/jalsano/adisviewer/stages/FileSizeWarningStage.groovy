/*
 * Opens a fixed-size, application-modal, always-on-top window warning that a workbench file may be
 * too large. The constructor loads the fileSizeWarning FXML with the guiMessages bundle. It passes
 * the file, the owner window, the receiving controller and this stage to that FXML controller,
 * then shows the window before returning.
 */
package de.jalsano.adisviewer.stages

import de.jalsano.adisviewer.controllers.FileSizeWarningController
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
 * Stage to show a warning about the size of the workbench.
 * Window cannot be resized
 */
class FileSizeWarningStage extends Stage
{
	/** current main window */
	private Window owner
	
	/** controller to receive the workbench */
	private MainWindowController receiver
	
	/**
	 * Builds the stage
	 * @param file possibly too large workbench
	 * @param owner current main window
	 * @param receiver controller to receive the workbench
	 */
	public FileSizeWarningStage(File file, final Window owner, final MainWindowController receiver)
	{
		this.owner = owner
		this.receiver = receiver
		getIcons().add(new Image("lkv_icon.png"))
		
		FXMLLoader loader = new FXMLLoader(ClassPathHelper.loadResource("fileSizeWarning.fxml"), ResourceBundle.getBundle("guiMessages"))
		Parent fileSizeWarningRoot = loader.load()
		FileSizeWarningController fileSizeWarningController = loader.getController()
		fileSizeWarningController.init(file, owner, receiver, this)
		title = MessageResolver.resolve('gui.fileSizeWarning.title')
		alwaysOnTop = true
		scene = new Scene(fileSizeWarningRoot)
		resizable = false
		// Modality and owner are set before show(), because JavaFX throws once a stage has been
		// shown. No close handler is registered here, so closing the window follows the default
		// Stage behaviour.
		initModality(Modality.APPLICATION_MODAL)
		initOwner(owner)
		centerOnScreen()
		show()
	}
}
