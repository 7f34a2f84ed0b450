/*
 * Checks an external data dictionary without blocking the caller. It stores the given path in the
 * active configuration, registers the external JDBC URL, drops the factory built for the previous
 * URL, and asks the dictionary database for its state in the background. Afterwards it closes the
 * given stage and passes the resulting state to the listener.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adis.datadictionary.DataDictionaryDatabase
import de.jalsano.adis.datadictionary.DataDictionaryService
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adisviewer.stages.DataDictImportStage
import de.jalsano.adisviewer.util.AsyncTask

import javafx.stage.Stage

import org.apache.log4j.Logger

class DataDictImportController {

    private static final Logger logger = Logger.getLogger(DataDictImportController)

    private Stage stage

    void checkDataDict(Stage stage, String absolutePath, DataDictImportStage.DBResultListener listener) {
        this.stage = stage

        AsyncTask asyncTask = new AsyncTask<DataDictionaryService.DBState>() {
            @Override
            DataDictionaryService.DBState doInBackground() {
                // The path is stored first so that the URL registration and the state check after
                // it both run once it is in the configuration.
                ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DataDictionary.KEY_EXTERNAL_DD, absolutePath)
                ActiveConfiguration.instance.addExtJdbcUrlToProperty()
                DataDictionaryDatabase.getInstance().closeEMF()
                return DataDictionaryDatabase.getInstance().checkDBState()
            }

            @Override
            void onPostExecute() {
                stage.close()
                listener.processResult(get())
            }
        }

        asyncTask.execute()
    }
}
