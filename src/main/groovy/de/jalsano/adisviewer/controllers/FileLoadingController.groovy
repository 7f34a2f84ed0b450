/*
 * Runs the loading window that parses an ADIS file on a background thread and turns the result
 * into what the main window shows. loadFile wires the window's button, then builds a JavaFX Task.
 * The task runs the FileProcessor, builds a tree of entities, items, item fields and code-set keys
 * with icons, and renders HTML pages of the file lines and of the FAILED and INFO messages. It
 * bundles all of this into a FileLoadTaskResult for MainWindowController. The success and failure
 * handlers run on the FX thread. Both share the single executor with abortLoading, whose
 * shutdownNow interrupts the running load; after either the executor accepts no other task.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adis.datadictionary.model.CodeSetModel
import de.jalsano.adis.datadictionary.model.DdeddiModel
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.fileprocessor.FileProcessor
import de.jalsano.adis.fileprocessor.FileProcessorResultBean
import de.jalsano.adis.fileprocessor.FileProcessorResultStorage
import de.jalsano.adis.parser.tokenvalues.LineStatus
import de.jalsano.adis.resolver.ResolvedItemBean
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.html.AdisFileToHtmlGenerator
import de.jalsano.adisviewer.html.MessagesToHtmlGenerator
import de.jalsano.adisviewer.stages.ErrorStage
import de.jalsano.adisviewer.wrappers.TreeItemType
import de.jalsano.adisviewer.wrappers.TreeItemWrapper
import de.jalsano.adisviewer.wrappers.TreeItemWrapperForCodeSet
import de.jalsano.adisviewer.wrappers.TreeItemWrapperForEntity
import de.jalsano.adisviewer.wrappers.TreeItemWrapperForItem
import de.jalsano.adisviewer.wrappers.TreeItemWrapperForKey

import com.google.common.collect.Lists

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.concurrent.Task
import javafx.concurrent.WorkerStateEvent
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.ProgressBar
import javafx.scene.control.TreeItem
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.stage.Stage

import org.apache.log4j.Logger

class FileLoadingController implements Initializable {

    private static final Logger logger = Logger.getLogger(FileLoadingController)
    /**
     * One worker thread, so file loads run one after another. abortLoading shuts down this same
     * executor to cancel a running load.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor()

    @FXML private ProgressBar fileLoadProgressBar
    @FXML private Label fileNameLabel
    @FXML private Label progressLabel
    @FXML private Button progressButton
    private Stage loadingStage
    /**
     * Rows per HTML page for file lines and for messages. For example, 2500 file lines give page
     * sizes [1000, 1000, 500].
     */
    public static final Integer HTML_BATCH_SIZE = 1000

    /**
     * The second argument loads each icon in the background. The images are static, so every tree
     * node and every controller instance shares them.
     */
    private static final Image ICON_FOLDER_ROOT = new Image("iconFolder_root.png", true)
    private static final Image ICON_FOLDER_HEADER = new Image("iconFolder_header.png", true)
    private static final Image ICON_FOLDER_ENTITY = new Image("iconFolder_entity.png", true)
    private static final Image ICON_FOLDER_ITEM = new Image("iconFolder_item.png", true)
    private static final Image ICON_PAGE_ITEMFIELD = new Image("iconPage_itemField.png", true)
    private static final Image ICON_FOLDER_CODESET = new Image("iconFolder_codeset.png", true)
    private static final Image ICON_PAGE_ITEM = new Image("iconPage_item.png", true)
    /**
     * Used only when the item model has no identifier, so that field row always appears.
     */
    private static final String NULL_VALUE = "N/A"

    /**
     * Needs the FXML fields to be injected first. Keeps the stage for the handlers, points the
     * button at cancelling, binds the progress display and submits the task. It returns without
     * waiting for the load to finish.
     */
    void loadFile(File file, Stage loadingStage, MainWindowController resultReceiver) {

        this.loadingStage = loadingStage
        fileNameLabel.setText(file.name)
        // Until the load succeeds, the button cancels the load. The success handler replaces this
        // action.
        progressButton.setOnAction {ActionEvent event -> abortLoading(loadingStage)}

        // call() runs on the executor thread. Only updateProgress touches the UI, and JavaFX
        // marshals it to the FX thread.
        Task<FileLoadTaskResult> fileLoadTask = new Task<FileLoadTaskResult>() {
            @Override
            protected FileLoadTaskResult call() throws Exception {

                // The processor reports progress through this observer. Each reported value is
                // passed as the work done against a total of 1.0, so values are expected to be
                // fractions.
                FileProcessor fp = FileProcessor.startProcessingForFilePath(file.absolutePath, new Observer() {
                    @Override
                    @groovy.transform.CompileStatic // a dynamic call cannot reach Task's protected updateProgress in module javafx.graphics
                    void update(Observable o, Object newValue) {
                        updateProgress(newValue as double, 1.0d)
                    }
                })
                // This single result storage feeds the tree, the HTML generators and the message
                // counts below.
                FileProcessorResultStorage result = fp.endProcessing()

                TreeItem adisGuiTree = createAdisTree(result)
                // The file is read a second time as ISO-8859-1 lines, which are the raw text the
                // HTML pages show.
                List<String> fileLines = file.readLines("ISO-8859-1")

                List htmlPagesFileContent = AdisFileToHtmlGenerator.generateHTMLPages(
                        fileLines, result, HTML_BATCH_SIZE)
                // Messages are split by status. A message that is neither FAILED nor INFO reaches
                // neither page set nor either total.
                List errorMessageBeans = result.errorMessages.findAll {it.status == ErrorMessageStatus.FAILED}
                List htmlPagesForErrors = MessagesToHtmlGenerator.generateErrorHTMLPages(errorMessageBeans)
                List infoMessageBeans = result.errorMessages.findAll {it.status == ErrorMessageStatus.INFO}
                List htmlPagesForInfos = MessagesToHtmlGenerator.generateInfoHTMLPages(infoMessageBeans)

                // Page sizes are computed with the same batch size as the HTML generation. An
                // empty list gives an empty size list.
                List<Integer> fileLinesPageSizes = Lists.partition(fileLines, HTML_BATCH_SIZE).collect {it.size()}
                List<Integer> infoMessagesPageSizes = Lists.partition(infoMessageBeans, HTML_BATCH_SIZE)
                        .collect {it.size()}
                List<Integer> errorMessagesPageSizes = Lists.partition(errorMessageBeans, HTML_BATCH_SIZE)
                        .collect {it.size()}

                return new FileLoadTaskResult(
                        filePath: file.absolutePath,
                        adisGuiTree: adisGuiTree,
                        storage: result,
                        errorMessagesPageSizes: errorMessagesPageSizes,
                        infoMessagesPageSizes: infoMessagesPageSizes,
                        fileLinesPageSizes: fileLinesPageSizes,
                        fileLinesTotal: fileLines.size(),
                        errorMessagesTotal: errorMessageBeans.size(),
                        infoMessagesTotal: infoMessageBeans.size(),
                        htmlPagesFileContent: htmlPagesFileContent,
                        htmlPagesErrorMessages: htmlPagesForErrors,
                        htmlPagesInfoMessages: htmlPagesForInfos
                )
            }
        }

        // While bound, the bar follows the task's progress and cannot be set directly.
        fileLoadProgressBar.progressProperty().bind(fileLoadTask.progressProperty())
        fileLoadProgressBar.progressProperty().addListener(new ChangeListener<Number>() {
            @Override
            void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Shows whole percent, truncated. For example, progress 0.456 becomes 45.6, which
                // shows as "45 %".
                progressLabel.setText("${(newValue * 100).toBigInteger()} %")
            }
        })

        // Runs on the FX thread. The result is delivered first. The bar must be unbound before
        // setProgress(1.0), because setting a bound property throws.
        fileLoadTask.setOnSucceeded {WorkerStateEvent event ->
            logger.info("Fertig")
            executorService.shutdown()
            resultReceiver.receiveResult(fileLoadTask.getValue())
            fileLoadProgressBar.progressProperty().unbind()
            fileLoadProgressBar.setProgress(1.0)
            progressButton.setText(MessageResolver.resolve("gui.fileLoading.window.button.ok"))
            progressButton.setOnAction {ActionEvent e -> loadingStage.close()}
            loadingStage.close()
        }

        // Runs on the FX thread when call() throws or the task is interrupted.
        fileLoadTask.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            void handle(WorkerStateEvent event) {
                // Closes the window and stops the executor before any error is reported.
                abortLoading(loadingStage)
                // No error message when the user interrupted the process
                if (!(fileLoadTask.getException() instanceof InterruptedException)) {
                    new ErrorStage(
                            loadingStage.getOwner(),
                            file.absolutePath,
                            "gui.fileLoading.error.window.label",
                            "gui.fileLoading.error.window.title"
                    )
                    logger.error("Excepion beim Laden", fileLoadTask.getException())
                }
            }
        })

        // The task starts on the worker thread. Progress and result arrive later through the
        // bindings and handlers above.
        executorService.execute(fileLoadTask)
        logger.debug("fertig")
    }

    private static List<FileProcessorResultBean> filterFailedResults(List<FileProcessorResultBean> entityList) {

        List<FileProcessorResultBean> filteredList = entityList.findAll {entityResult ->
            entityResult.errorMessages.every {errorMessage ->
                errorMessage?.status != ErrorMessageStatus.FAILED
                        || errorMessage?.lineIndex != entityResult?.entity?.lineIndex
            }
        }
        // Reassigns values on the incoming beans themselves, so the storage's results are changed
        // in place, not copied.
        filteredList.each {entityResult ->
            List filteredValues = entityResult.values.findAll {valueResult ->
                entityResult.errorMessages.every {errorMessage ->
                    errorMessage.status != ErrorMessageStatus.FAILED
                            || errorMessage?.lineIndex != valueResult.lineIndex
                }
            }
            entityResult.values = filteredValues
        }

        return filteredList
    }

    /**
     * Builds an "ADIS" root with one child per entity result that survives filtering, in the order
     * of the results.
     */
    private TreeItem createAdisTree(FileProcessorResultStorage storage) {

        logger.debug("Received value .... : ${storage.getErrorMessages().size()} Fehlermeldungen")
        List filteredList = filterFailedResults(storage.getResults())

        TreeItemWrapper wrapper = new TreeItemWrapper(
                label: "ADIS",
                treeItemType: TreeItemType.ROOT
        )
        TreeItem<TreeItemWrapper> item = new TreeItem(wrapper, new ImageView(ICON_FOLDER_ROOT))
        filteredList.each {FileProcessorResultBean result ->
            insertEntityNodeIntoRoot(result, item)
        }

        return item
    }

    /**
     * Header entities get a translated label with their value count. Other entities pass the count
     * to their wrapper. The node is added to the root only after all its items are inserted, so an
     * exception logs an error and leaves out that entity entirely, with no partial node.
     */
    private void insertEntityNodeIntoRoot(FileProcessorResultBean result, TreeItem<TreeItemWrapper> rootNode) {
        try {
            Boolean isHeader = result.entity.status == LineStatus.HEADER
            TreeItem<TreeItemWrapper> entityNode
            // Counts the values left after filterFailedResults, not the values the file contained.
            Integer valuesSize = result.getValues().size()
            if (isHeader) {
                String label = "${MessageResolver.resolve("gui.treeMenu.treeItem.header")} (${valuesSize})"
                TreeItemWrapperForEntity wrapper = new TreeItemWrapperForEntity(
                        label: label,
                        value: result,
                        treeItemType: TreeItemType.HEADER
                )
                entityNode = new TreeItem(wrapper, new ImageView(ICON_FOLDER_HEADER))
            } else {
                TreeItemWrapperForEntity wrapper = new TreeItemWrapperForEntity(
                        valueCount: valuesSize,
                        value: result,
                        treeItemType: TreeItemType.ENTITY
                )
                entityNode = new TreeItem(wrapper, new ImageView(ICON_FOLDER_ENTITY))
            }

            // Items appear in file order by itemIndex. Groovy's sort with a closure reorders the
            // resolvedItems list itself.
            List<ResolvedItemBean> resolvedItemListSorted =
                    result?.entity?.resolvedItems?.sort {it?.fromFile?.itemIndex}

            resolvedItemListSorted.each {ResolvedItemBean resolvedItem ->
                insertItemIntoEntityNode(resolvedItem, entityNode)
            }
            rootNode.children.add(entityNode)
        } catch (Exception e) {
            logger.error("fehler", e)
        }

    }

    /**
     * An item found in the data dictionary becomes a folder with its field rows. An unknown item
     * becomes a single page node labelled with its DDI number.
     */
    private void insertItemIntoEntityNode(ResolvedItemBean resolvedItem, TreeItem entityNode) {

        DdeddiModel ddeddiModel = resolvedItem.fromDataDictionary
        // An item counts as found only when a dictionary model exists and its item is non-null.
        Boolean itemFoundInDataDictionary = ddeddiModel?.item != null
        Integer itemId = resolvedItem.fromFile.ddiNumber

        if (itemFoundInDataDictionary) {
            TreeItemWrapperForItem wrapper = new TreeItemWrapperForItem(
                    itemIndex: resolvedItem.fromFile.itemIndex,
                    treeItemType: TreeItemType.ITEM,
                    itemBean: resolvedItem
            )
            TreeItem itemNode = new TreeItem(wrapper, new ImageView(ICON_FOLDER_ITEM))
            insertItemFieldsIntoItemNode(ddeddiModel, itemNode)
            entityNode.children.add(itemNode)
        } else {
            // The label is the DDI number from the file followed by the translated not-found text,
            // for example "<ddiNumber> <text>".
            String itemName = MessageResolver.resolve("gui.treeMenu.treeItem.item.notFoundInDataDict")
            TreeItemWrapperForItem wrapper = new TreeItemWrapperForItem(
                    itemIndex: resolvedItem.fromFile.itemIndex,
                    treeItemType: TreeItemType.ITEM,
                    label: "${itemId} ${itemName}"
            )
            TreeItem itemNode = new TreeItem(wrapper, new ImageView(ICON_PAGE_ITEM))
            entityNode.children.add(itemNode)
        }
    }

    /**
     * When the item has a code set, that node is added first, so it comes before the field rows.
     */
    private void insertItemFieldsIntoItemNode(DdeddiModel ddeddiModel, TreeItem<TreeItemWrapper> itemNode) {

        // The code set gets its own node with its keys as children
        Boolean codeSetDefined = ddeddiModel?.itemModel?.codeSetModel != null
        if (codeSetDefined) {
            String label = "${MessageResolver.resolve("gui.treeMenu.treeItem.codeSetId")}: " +
                    "${ddeddiModel?.itemModel?.codeSetModel?.codeSet}"
            TreeItemWrapperForCodeSet wrapper = new TreeItemWrapperForCodeSet(
                    treeItemType: TreeItemType.CODESET,
                    codeSetModel: ddeddiModel?.itemModel?.codeSetModel
            )
            TreeItem<TreeItemWrapper> codesetNode = new TreeItem(wrapper, new ImageView(ICON_FOLDER_CODESET))
            insertKeysIntoCodeSetNode(ddeddiModel?.itemModel?.codeSetModel, codesetNode)
            itemNode.children.add(codesetNode)
        }

        // All other non-null fields become plain field nodes
        Map fieldMap = [
                "gui.treeMenu.treeItem.itemId": ddeddiModel?.item,
                "gui.treeMenu.treeItem.identifier": ddeddiModel?.itemModel?.identifier ?: NULL_VALUE,
                "gui.treeMenu.treeItem.entity": ddeddiModel?.entity,
                "gui.treeMenu.treeItem.dataDict": ddeddiModel?.dataDict,
                "gui.treeMenu.treeItem.unity": ddeddiModel?.itemModel?.unity,
                "gui.treeMenu.treeItem.fieldResolution": ddeddiModel?.itemModel?.resolution,
                "gui.treeMenu.treeItem.fieldLength": ddeddiModel?.itemModel?.len,
                "gui.treeMenu.treeItem.minimum": ddeddiModel?.itemModel?.minimum,
                "gui.treeMenu.treeItem.maximum": ddeddiModel?.itemModel?.maximum,
                "gui.treeMenu.treeItem.pattern": ddeddiModel?.itemModel?.pattern,
                "gui.treeMenu.treeItem.dataType": ddeddiModel?.itemModel?.dataType,
                "gui.treeMenu.treeItem.type": ddeddiModel?.type,
                "gui.treeMenu.treeItem.sequenceNumber": ddeddiModel?.sequenceNumber
        ]

        // Leaves out absent fields. The map literal keeps insertion order, so the rows appear in
        // the order listed above.
        fieldMap = fieldMap.findAll {k, v -> v != null}
        // Each row shows the translated key, a colon and the value.
        itemNode.children.addAll(fieldMap.collect {k, v ->
            String label = "${MessageResolver.resolve(k)}: ${v}"
            TreeItemWrapper wrapper = new TreeItemWrapper(
                    label: label,
                    treeItemType: TreeItemType.ITEM_FIELD
            )
            new TreeItem(wrapper, new ImageView(ICON_PAGE_ITEMFIELD))
        })

    }

    /**
     * Only called when the code set model is non-null. Its keys become leaf nodes sorted by key.
     */
    private void insertKeysIntoCodeSetNode(CodeSetModel codeSetModel, TreeItem<TreeItemWrapper> codeSetNode) {

        codeSetNode.children.addAll(codeSetModel?.keyModelSet?.toList().sort {it.key}.collect {
            TreeItemWrapperForKey wrapper = new TreeItemWrapperForKey(
                    treeItemType: TreeItemType.CODESET_FIELD,
                    keyModel: it
            )
            new TreeItem(wrapper, new ImageView(ICON_PAGE_ITEMFIELD))
        })
    }

    /**
     * Called from the cancel button and from the failure handler. shutdownNow interrupts the
     * running task, which leads to the failure path with an InterruptedException.
     */
    private void abortLoading(Stage loadingStage) {
        logger.debug("Abbrechen DateiLadevorgang")
        executorService.shutdownNow()
        loadingStage.close()
    }

    /**
     * Called to initialize a controller after its root element has been
     * completely processed.
     * @param location The location used to resolve relative paths for the root object, or
     * {@code null} if the location is not known.
     * @param resources The resources used to localize the root object, or {@code null} if
     * the root object was not localized.
     */
    @Override
    void initialize(URL location, ResourceBundle resources) {
    }
}
