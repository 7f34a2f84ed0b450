/*
 * Writes stored analysis results to an Excel file on a background thread while a modal stage shows
 * the target path and the progress. startExporting sets up the controls, builds a JavaFX Task that
 * writes the workbook, and submits it to a single-thread executor. The task's succeeded and failed
 * handlers then either turn the button into a close button or tear the stage down. Both shut the
 * executor down for good, so afterwards the controller cannot start another export.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adis.excel.export.AdisExcelFileCreator
import de.jalsano.adis.fileprocessor.FileProcessorResultStorage
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.stages.ErrorStage

import java.net.URL
import java.util.ResourceBundle
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javafx.concurrent.Task
import javafx.concurrent.WorkerStateEvent
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.ProgressIndicator
import javafx.stage.Stage
import javafx.stage.Window

import org.apache.log4j.Logger

/**
 * JavaFX controller class for the Excel export stage.
 */
class ExcelExportController implements Initializable {
    private static final Logger logger = Logger.getLogger(ExcelExportController)

    private Stage stage

    @FXML private ProgressIndicator adisGuiExcelExportIndicator
    @FXML private Label excelFileNameLabel
    @FXML private Button progressButton
    @FXML private Label adisGuiStepLabel

    /**
     * This single worker belongs to one controller, so exports submitted here run one after
     * another.
     */
    private ExecutorService executorService =
            Executors.newSingleThreadExecutor()

    /**
     * Exports analysis results to Excel file.
     *
     * @param file Excel file to write to
     * @param storage analysis results to write to Excel file
     * @param owner parent window of this modal stage
     * @param stage JavaFX stage this controller is bound to
     * @return JavaFX Future- instance representing task delegating the Excel export
     */
    Object startExporting(File file, FileProcessorResultStorage storage, Window owner, Stage stage) {
        this.stage = stage

        excelFileNameLabel.text = file.absolutePath
        // Until the export succeeds, the button aborts: it interrupts the worker and closes the
        // window.
        progressButton.onAction = { ActionEvent e -> abortExporting() }

        Task exportTask = new Task<Void>() {
            @Override
            @groovy.transform.CompileStatic // a dynamic call cannot reach Task's protected updateProgress in module javafx.graphics
            protected Void call() {
                AdisExcelFileCreator.createExcelForResults(
                        file.absolutePath,
                        storage.results,
                        storage.errorMessages
                )
                // Progress stays at the Task default of -1 until this line. The bound indicator
                // therefore spins while the file is written and shows complete only afterwards.
                updateProgress(1.0d, 1.0d)
                return null
            }
        }

        adisGuiExcelExportIndicator.progressProperty().bind(exportTask.progressProperty())

        // Succeeded and failed handlers run on the JavaFX application thread, so they may change
        // controls directly.
        exportTask.onSucceeded = { WorkerStateEvent event ->
            executorService.shutdown()
            progressButton.text = MessageResolver.resolve('gui.excelExport.progress.button.ok')
            progressButton.onAction = { ActionEvent e -> stage.close() }

            adisGuiStepLabel.text = MessageResolver.resolve('gui.excelExport.progress.success')
        }

        exportTask.onFailed = new EventHandler<WorkerStateEvent>() {
            @Override
            void handle(WorkerStateEvent event) {
                abortExporting()

                // If the abort button's interrupt surfaces as an InterruptedException, it counts
                // as a deliberate stop, and no error is shown.
                if (exportTask.exception instanceof InterruptedException) {
                    // User chose to abort export -> No error.
                } else {
                    // The stage is already closed here, but its owner can still serve as the
                    // parent window.
                    new ErrorStage(
                            stage.owner,
                            file.absolutePath,
                            'gui.excelExport.error.window.label',
                            'gui.excelExport.error.window.title'
                    )
                    logger.error("Fehler bei Excel-Export", exportTask.exception)
                }
            }
        }

        // Returns the Future from submit, which lets callers wait on or cancel the export.
        return executorService.submit(exportTask)
    }

    @Override
    void initialize(URL location, ResourceBundle resources) {
    }

    private void abortExporting() {
        // shutdownNow interrupts the running task, and the executor rejects any later submit.
        executorService.shutdownNow()
        stage.close()
    }
}
