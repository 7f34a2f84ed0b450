package de.jalsano.adisviewer.util

import groovy.transform.CompileStatic
import javafx.application.Platform

/**
 * Fuehrt doInBackground in einem eigenen Thread aus und danach onPostExecute im JavaFX Thread
 */
@CompileStatic
abstract class AsyncTask<T> {

    private T result

    abstract T doInBackground()

    abstract void onPostExecute()

    void execute() {
        Thread thread = new Thread({
            result = doInBackground()
            Platform.runLater({ onPostExecute() })
        })
        thread.setDaemon(true)
        thread.start()
    }

    T get() {
        return result
    }
}
