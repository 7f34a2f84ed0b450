/*
 * Warns that a file is large, showing its path and size, and lets the user proceed or cancel. The
 * caller must call init after FXML loading, because init fills the injected labels and wires the
 * buttons. Yes closes the dialog, opens a FileLoadingStage for the file and records it as the main
 * window's current file. No only closes the dialog.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adisviewer.stages.FileLoadingStage

import javafx.event.ActionEvent
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.stage.Stage

class FileSizeWarningController implements Initializable{	
	@FXML
	private Button buttonYes
	
	@FXML
	private Button buttonNo
	
	@FXML
	private Label fileLabel
	
	@FXML
	private Label fileSizeLabel
	
	private Stage fileSizeWarningStage
	
	
	private File file
	private javafx.stage.Window owner
	private MainWindowController receiver
	
	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
	
	//STANDARD-METHOD FOR FXML-CONTROLLER
	//WILL BE AUTOMATICALLY CALLED AT LOAD-TIME
	
	}
	
	public void init(
		File file,
		javafx.stage.Window owner,
		MainWindowController receiver,
		Stage fileSizeWarningStage
	){
	
	this.fileSizeWarningStage = fileSizeWarningStage
	
	// store given file
	this.file = file
	this.owner = owner
	this.receiver = receiver
	
	fileLabel.setText(file.absolutePath)
	// Groovy division gives a decimal, which is cut to whole megabytes here, so 1,572,864 bytes
	// shows as 1 MB and any file under 1 MB shows 0 MB.
	Integer fileSizeInMB = file.length() / (1024 * 1024)
	fileSizeLabel.setText("${fileSizeInMB} MB")
	
	// add eventlisteners
	buttonYes.setOnAction({ final ActionEvent e ->
		this.fileSizeWarningStage.close()
		new FileLoadingStage(this.file, this.owner, this.receiver)
		
		//REMEMBER CURRENTLY LOADED FILE
		receiver.setCurrentOpenFile(this.file)
	})
	
	buttonNo.setOnAction({ final ActionEvent e ->
		this.fileSizeWarningStage.close()
	})
	}
	
}
