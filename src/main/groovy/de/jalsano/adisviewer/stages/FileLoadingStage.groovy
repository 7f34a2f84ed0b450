/*
 * Opens a fixed-size, application-modal, always-on-top window that shows progress while a
 * workbench file loads. The constructor builds the window from the fileloading FXML with the
 * guiMessages bundle. It hands the file, this stage and the receiving main window controller to
 * the FXML controller, then shows the window at once. Closing the window calls the controller's
 * abort method with this stage.
 */
package de.jalsano.adisviewer.stages

import de.jalsano.adisviewer.controllers.FileLoadingController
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
 * Stage to manage workbench loading. Window cannot be resized.
 * On close request, the loading is aborted via the controller
 */
class FileLoadingStage extends Stage
{
	/** current main window */
	private Window owner
	
	/** controller to receive the workbench */
	private MainWindowController receiver
	
	/**
	 * Builds the stage
	 * @param file file to load now
	 * @param owner current main window
	 * @param receiver controller to receive the workbench
	 */
	public FileLoadingStage(File file, final Window owner, final MainWindowController receiver)
	{
		this.owner = owner
		this.receiver = receiver
		getIcons().add(new Image("lkv_icon.png"))
		
		FXMLLoader loader = new FXMLLoader(ClassPathHelper.loadResource("fileloading.fxml"), ResourceBundle.getBundle("guiMessages"))
		Parent fileLoadingRoot = loader.load()
		FileLoadingController controller = loader.getController()
		// Loading starts before the scene is attached and before the window is shown, so the
		// controller holds this stage from the start.
		controller.loadFile(file, this, receiver)
		title = MessageResolver.resolve('gui.fileLoading.window.title')
		alwaysOnTop = true
		scene = new Scene(fileLoadingRoot)
		resizable = false
		onCloseRequest = {e -> controller.abortLoading(this)}
		// Modality and owner are set before show(), because JavaFX rejects these calls once a
		// stage has been shown.
		initModality(Modality.APPLICATION_MODAL)
		initOwner(owner)
		centerOnScreen()
		show()
	}
}
