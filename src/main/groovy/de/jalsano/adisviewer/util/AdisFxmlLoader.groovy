/*
 * Keeps one shared FXML loader whose resource bundle is "guiMessages", so loaded views can resolve
 * their label keys; FXML files are read from the classpath through ClassPathHelper.
 */
package de.jalsano.adisviewer.util

import javafx.fxml.FXMLLoader

/**
 * Generic FXML loader which also sets the labels files as resource bundle.
 */
class AdisFxmlLoader extends FXMLLoader{

    private static AdisFxmlLoader singleton

    private AdisFxmlLoader(){
        super()
    }

    static AdisFxmlLoader getInstance(){
        if (singleton == null) {
            synchronized(AdisFxmlLoader.class){
                // The bundle is loaded once, when the shared instance is first created.
                ResourceBundle bundle = ResourceBundle.getBundle("guiMessages")
                AdisFxmlLoader loader = new AdisFxmlLoader()
                loader.setResources(bundle)
                singleton = loader
            }
        }
        return singleton
    }

    /**
     * Loading always goes through the shared instance, whichever instance this is called on. The
     * root and controller of the previous file are dropped first, and the file's stream is closed.
     */
    public <T> T loadFxmlFile(String fileName){
        getInstance().setRoot(null)
        getInstance().setController(null)
        ClassPathHelper.loadResourceAsStream(fileName).withCloseable { InputStream input -> (T) getInstance().load(input) }
    }
}
