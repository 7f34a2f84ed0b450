/*
 * Starts the JavaFX viewer and restores the window's size, maximized state and optionally its last
 * external data dictionary from stored preferences. The main method keeps an optional startup file
 * in a static field, because launch creates a separate instance whose start method needs that
 * file. Start loads the main window from FXML using the guiMessages bundle and attaches listeners
 * that write size changes back to the preferences. It then either shows the stage at once or first
 * asks whether to reopen the dictionary. In every branch the stage is shown before the startup
 * file is opened.
 */
package de.jalsano.adisviewer;

import de.jalsano.adis.logger.Log4jExceptionHandler;
import de.jalsano.adis.usersettings.ActiveConfiguration;
import de.jalsano.adis.usersettings.Settings;
import de.jalsano.adisviewer.controllers.MainWindowController;
import de.jalsano.adisviewer.stages.FileLoadingStage;
import de.jalsano.adisviewer.stages.PromptStage;
import de.jalsano.adisviewer.usersettings.Configuration;
import de.jalsano.adisviewer.usersettings.Prefs;
import de.jalsano.adisviewer.util.ClassPathHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.log4j.Logger;

/**
 * Class that starts the application.
 *
 */
public class Main extends Application {

	private static final Logger logger = Logger.getLogger(Main.class);
	
	/**
	 * This field is static so that the Application instance created by launch can read it in
	 * start.
	 */
	private static File startUpFile = null;

	public static void main(String[] args) {
		Thread.setDefaultUncaughtExceptionHandler(new Log4jExceptionHandler());	
		// Only the first argument is used, and only if it names an existing regular file;
		// otherwise the viewer starts empty.
		if (args.length > 0) {
			String path = args[0];
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				startUpFile = file;
			}
		}
		// launch blocks until the application exits, and start runs on the JavaFX application
		// thread.
		launch(Main.class, args);
	}

	@Override
	public void start(final Stage stage) throws Exception {
		try {
			Locale locale = Locale.getDefault();
			// The message language is set from the default locale's display language, while
			// messages.lang below gets the display country.
			ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_Message.KEY_MESSAGE_LANG, locale.getDisplayLanguage());
			Configuration.getInstance().updateValueForKey("messages.lang", locale.getDisplayCountry());

			ResourceBundle bundle = ResourceBundle.getBundle("guiMessages");
			
			// Laden der GUI-Fenster und entsprechenden Controller
			final FXMLLoader rootLoader = createFxmlLoader("mainwindow.fxml", bundle);
			// The controller is only available from rootLoader after this load call, which is why
			// the handlers below call getController later.
			final Parent root = rootLoader.load();

			Scene scene = new Scene(root, Prefs.get().getInt(Prefs.WINDOW_WIDTH, Prefs.WINDOW_WIDTH_DEFAULT), Prefs.get().getInt(Prefs.WINDOW_HEIGHT, Prefs.WINDOW_HEIGHT_DEFAULT));
			stage.setMaximized(Prefs.get().getBoolean(Prefs.WINDOW_IS_MAXIMIZED, Prefs.WINDOW_IS_MAXIMIZED_DEFAULT));

			// Breite bei Scene Aenderung in Praeferenzen speichern
			scene.widthProperty().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) {
					// Sizes are not saved while the window is maximized, so the stored values keep
					// the last normal size; for example, after resizing to 1024 and then
					// maximizing, 1024 is kept.
					if (!stage.isMaximized()) {
						Prefs.get().putInt(Prefs.WINDOW_WIDTH, newSceneWidth.intValue());
					}
				}
			});

			// Hoehe bei Scene Aenderung in Praeferenzen speichern
			scene.heightProperty().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneHeight, Number newSceneHeight) {
					if (!stage.isMaximized()) {
						Prefs.get().putInt(Prefs.WINDOW_HEIGHT, newSceneHeight.intValue());
					}
				}
			});

			// Status maximized bei Aenderung speichern
			stage.maximizedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldIsMaximized, Boolean newIsMaximized) {
					// Together with the size listeners, this lets the next start restore either
					// the saved size or the maximized state.
					Prefs.get().putBoolean(Prefs.WINDOW_IS_MAXIMIZED, newIsMaximized);
				}
			});

			// Laden des Stylesheets
			scene.getStylesheets().add(ClassPathHelper.loadResource("stylesheet.css").toExternalForm());
			
			//Setzen der Scene
			stage.setScene(scene);
			
			// Fenstertitel aus Projektdaten
			String artifactId = Configuration.getInstance().resolveStringForProjectKey("artifactId");
			String version = Configuration.getInstance().resolveStringForProjectKey("version");
			
			stage.setTitle(String.format("%s %s", artifactId, version));
			
			// Setzen des Icons
			stage.getIcons().add(new Image("lkv.png"));
			stage.centerOnScreen();
			// Closing the window ends both the JavaFX platform and the JVM.
			stage.setOnCloseRequest(mCloseAction);
			// Two icons are added in total, the one above and lkv_icon.png.
			setIconImage(stage);
			
			// Optionaler Start der letzten DD
			boolean openExtDD = Prefs.get().getBoolean(Prefs.EXT_DD_OPEN, Prefs.EXT_DD_OPEN_DEFAULT);
			// When reopening is enabled, the stage is shown only from inside one of the prompt's
			// two handlers.
			if (openExtDD) {
				// Nachfrage, ob DD gestartet werden soll
				new PromptStage(scene.getWindow(), "gui.prompt.reopenDD.message", "gui.prompt.reopenDD.title", new EventHandler<ActionEvent>() {

					@Override
					public void handle(ActionEvent e) {
						// open DD and show stage
						File file = new File(Prefs.get().get(Prefs.DD_OPEN_PATH, Prefs.DD_OPEN_PATH_DEFAULT));
						// The dictionary is opened only if the stored path is a regular file;
						// otherwise the stage still appears without it.
						if (file.isFile()){
							MainWindowController mainController = rootLoader.getController();
							mainController.openExtDataDict(file);
						}
						// The stage is shown before the startup file is opened, because the
						// loading window uses this stage's window as its owner.
						stage.show();
						if (startUpFile != null) {
							openStartupFile(startUpFile, rootLoader, stage);
						}
					}
				},
				// Frage abgelehnt.
				new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent e) {
						stage.show();	
						if (startUpFile != null) {
							openStartupFile(startUpFile, rootLoader, stage);
						}
					}
				});
			} else {
				stage.show();
				if (startUpFile != null) {
					openStartupFile(startUpFile, rootLoader, stage);
				}
			}
			logger.info("gestartet");
		} catch (Exception ex) {
			// Startup errors are only logged, so the stage may stay hidden if an exception occurs
			// before show.
			logger.error("Fehler beim Starten der Anwendung", ex);			
		}
	}

	private void openStartupFile(File file, final FXMLLoader rootLoader, final Stage stage) {
		MainWindowController mainController = rootLoader.getController();
		// The loading stage is handed the controller and the window, and the controller then
		// records the file as the one currently open.
		new FileLoadingStage(file, stage.getScene().getWindow(), mainController);
		mainController.setCurrentOpenFile(file);
	}

	public static EventHandler<WindowEvent> mCloseAction = new EventHandler<WindowEvent>() {

		@Override
		public void handle(WindowEvent t) {
			// Platform.exit is followed by System.exit(0), so the JVM also stops if other
			// non-daemon threads are still running.
			Platform.exit();
			System.exit(0);
		}

	};

	private static void setIconImage(Stage stage) {
		stage.getIcons().add(new Image("lkv_icon.png"));
	}

	private static FXMLLoader createFxmlLoader(String fileName, ResourceBundle bundle) throws IOException {
		FXMLLoader loader = new FXMLLoader();
		loader.setResources(bundle);
		// The location comes from the classpath, and the bundle resolves the FXML's resource keys.
		loader.setLocation(ClassPathHelper.loadResource(fileName));
		return loader;
	}
}
