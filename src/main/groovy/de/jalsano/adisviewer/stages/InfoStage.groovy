/*
 * Opens a generic fixed-size, application-modal, always-on-top notice window whose title comes
 * from a caller-supplied message key, so one FXML layout serves several messages. The constructor
 * loads info.fxml, gives its controller this stage and shows the window before returning.
 */
package de.jalsano.adisviewer.stages

import de.jalsano.adisviewer.controllers.InfoWindowController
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
 * Shows a notice. Basic stage to reuse for differing messages
 */
public class InfoStage extends Stage
{
	/** current main window */
	private Window owner
	
	/**
	 * Builds the stage
	 * @param owner current main window
	 * @param infoStageTitleKey key in the properties file for the window title
	 */
	public InfoStage(final Window owner, final String infoStageTitleKey)
	{
		this.owner = owner
		
		getIcons().add(new Image("lkv_icon.png"))
		FXMLLoader loader = new FXMLLoader(ClassPathHelper.loadResource('info.fxml'), ResourceBundle.getBundle('guiMessages'))
		Parent infoRoot = loader.load()
		InfoWindowController controller = loader.getController()
		controller.initialize(this)
		// The key is resolved through MessageResolver, so callers pass a property key, not display
		// text.
		title = MessageResolver.resolve(infoStageTitleKey)
		alwaysOnTop = true
		scene = new Scene(infoRoot)
		resizable = false
		initModality(Modality.APPLICATION_MODAL)
		initOwner(owner)
		centerOnScreen()
		show()
	}
}
