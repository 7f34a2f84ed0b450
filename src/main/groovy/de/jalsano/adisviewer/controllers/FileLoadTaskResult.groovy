/*
 * Carries the results of one file load to the GUI: the path, a tree, the result storage, and for
 * each of file lines, error messages and info messages a page-size list, a total and HTML pages.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adis.fileprocessor.FileProcessorResultStorage

import javafx.scene.control.TreeItem

/**
 * Wrapper class to pass analysis/conversion results to widget components of the GUI.
 */
class FileLoadTaskResult {

    String filePath

    TreeItem adisGuiTree

    /**
     * These three lists correspond to the three totals and the three HTML page lists below.
     */
    List<Integer> fileLinesPageSizes
    List<Integer> errorMessagesPageSizes
    List<Integer> infoMessagesPageSizes

    Integer fileLinesTotal
    Integer errorMessagesTotal
    Integer infoMessagesTotal

    FileProcessorResultStorage storage

    List<String> htmlPagesFileContent
    List<String> htmlPagesErrorMessages
    List<String> htmlPagesInfoMessages
}
