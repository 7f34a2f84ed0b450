/*
 * Drives the main window of a JavaFX viewer. It wires the menu actions, and from a loaded file
 * result it builds a navigation tree, a table for one entity and three paged HTML views.
 * receiveResult takes a FileLoadTaskResult and installs the tree, the page factories and the
 * paging buttons, and it keeps the result storage for the Excel export. Selecting a tree node
 * rebuilds the table for the owning entity, and clicking a table cell selects the matching tree
 * child, so tree and table follow each other. Naming and data dictionary choices go to
 * ActiveConfiguration and to Prefs, and updateNamingToggleGroup reads Prefs back when the window
 * starts.
 */
package de.jalsano.adisviewer.controllers

import de.jalsano.adis.datadictionary.DataDictionaryDatabase
import de.jalsano.adis.fileprocessor.FileProcessorResultBean
import de.jalsano.adis.fileprocessor.FileProcessorResultStorage
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.resolver.ResolvedItemBean
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.stages.DataDictImportStage
import de.jalsano.adisviewer.stages.ErrorStage
import de.jalsano.adisviewer.stages.ExcelExportStage
import de.jalsano.adisviewer.stages.FileLoadingStage
import de.jalsano.adisviewer.stages.FileSizeWarningStage
import de.jalsano.adisviewer.stages.InfoStage
import de.jalsano.adisviewer.stages.LoginStage
import de.jalsano.adisviewer.usersettings.Prefs
import de.jalsano.adisviewer.wrappers.TableColumnWrapper
import de.jalsano.adisviewer.wrappers.TreeItemType
import de.jalsano.adisviewer.wrappers.TreeItemWrapper
import de.jalsano.adisviewer.wrappers.TreeItemWrapperForEntity
import de.jalsano.adisviewer.wrappers.TreeItemWrapperForItem

import java.nio.file.Paths

import javafx.application.Platform
import javafx.beans.property.ReadOnlyStringWrapper
import javafx.beans.property.SimpleStringProperty
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.fxml.FXML
import javafx.fxml.Initializable
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.MenuItem
import javafx.scene.control.Pagination
import javafx.scene.control.RadioMenuItem
import javafx.scene.control.SelectionMode
import javafx.scene.control.TableCell
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.control.ToggleGroup
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeView
import javafx.scene.input.MouseEvent
import javafx.scene.layout.BorderPane
import javafx.scene.web.WebView
import javafx.stage.DirectoryChooser
import javafx.stage.FileChooser
import javafx.stage.FileChooser.ExtensionFilter
import javafx.util.Callback

import org.apache.commons.io.FilenameUtils
import org.apache.log4j.Logger

/**
 * 
 *	Controller-Klasse für das Hauptfenster der Anwendung
 *
 */

class MainWindowController implements Initializable{
	private static final Logger logger = Logger.getLogger(MainWindowController.class)
	
	@FXML private TreeView adisGuiTree
	@FXML private TableView adisGuiEntityTable
	@FXML private BorderPane mainWindowRoot
	@FXML private Label adisGuiFileNameLabel
	@FXML private Label adisGuiWebViewTitleLabel
	@FXML private Pagination adisGuiFilePagination
	@FXML private Pagination adisGuiErrorMessagesPagination
	@FXML private Pagination adisGuiInfoMessagesPagination
	@FXML private MenuItem menuItemExcelConversion
	@FXML private MenuItem adisGuiInfoMenuItem
	
	@FXML private Label adisFileContentPaginationLabel
	@FXML private Label adisErrorMessagePaginationLabel
	@FXML private Label adisInfoMessagePaginationLabel
	@FXML private Button buttonPaginationFileContentFirstPage
	@FXML private Button buttonPaginationFileContentFastRwd
	@FXML private Button buttonPaginationFileContentFastFwd
	@FXML private Button buttonPaginationFileContentLastPage
	@FXML private Button buttonPaginationErrorMessagesFirstPage
	@FXML private Button buttonPaginationErrorMessagesLastPage
	@FXML private Button buttonPaginationInfoMessagesLastPage
	@FXML private Button buttonPaginationInfoMessagesFirstPage
	@FXML private Button buttonPaginationErrorMessagesFastRwd
	@FXML private Button buttonPaginationErrorMessagesFastFwd
	@FXML private Button buttonPaginationInfoMessagesFastFwd
	@FXML private Button buttonPaginationInfoMessagesFastRwd
	
	@FXML private RadioMenuItem menuItemSettingsNamingIdentifier
	@FXML private RadioMenuItem menuItemSettingsNamingGerman
	@FXML private RadioMenuItem menuItemSettingsNamingEnglish
	@FXML private RadioMenuItem menuItemSettingsExtDataDictChooser
	@FXML private RadioMenuItem menuItemSettingsUseIntDataDict
	@FXML private MenuItem menuItemExit
	@FXML private MenuItem menuItemOpen
	
	/**
	 * Storage of the last installed load result. It stays null until receiveResult reaches its
	 * end, and the Excel export refuses to run while it is null.
	 */
	private FileProcessorResultStorage currentStorage
	/**
	 * Last file accepted from the open dialog; its base name names the exported workbook.
	 */
	private File currentOpenFile
	/**
	 * External data dictionary file picked last; openExtDataDict sets it before the login or the
	 * import starts.
	 */
	private File currentExtDDFile
	
	/**
	 * Column 0 of the entity table holds the line number, so item columns start at index 1 and
	 * table column i shows item column i minus 1.
	 */
	private static final int TABLE_COLUMN_OFFSET = 1

	/**
	 * Walks from the given node up through its parents, testing the node itself first, and returns
	 * the first node whose wrapper has the requested type, or null once it passes the root. For
	 * example, a field under an item under an entity returns the item node when asked for ITEM.
	 */
	private static TreeItem findAncestorOfTreeItemType(TreeItem treeItem, TreeItemType type) {
				if (treeItem == null) {
					return null
				}
				TreeItemWrapper wrapper = treeItem.getValue()
				if (wrapper.treeItemType == type) {
					return treeItem
				}
				return findAncestorOfTreeItemType(treeItem.getParent(), type)
	}

	/**
	 * Clearing the root before installing the new one drops the previous tree, and the hidden root
	 * makes the top-level nodes appear directly. The listener forwards only non-null selections
	 * that hold a TreeItemWrapper, so clearing the selection does nothing.
	 */
	private void loadTreeView(FileLoadTaskResult taskResult) {
		adisGuiTree.setRoot(null)
		adisGuiTree.setShowRoot(false)
		adisGuiTree.setRoot(taskResult.adisGuiTree)
		adisGuiTree.getSelectionModel().setSelectionMode(SelectionMode.SINGLE)
		
		adisGuiTree.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				logger.info("selected : ${newValue}")
				
				TreeItem treeItem = newValue
				if (treeItem != null && treeItem.getValue() instanceof TreeItemWrapper) {
					updateForSelectedTreeItem(treeItem)
				}
			}
		})
	}

	/**
	 * Installs a finished load: the tree, an emptied entity table, three paginated HTML views with
	 * their labels, and the paging buttons. Exceptions are logged at info level and not rethrown,
	 * so a failure before the end leaves currentStorage at its earlier value.
	 */
	public void receiveResult(FileLoadTaskResult taskResult) {
		try {
			loadTreeView(taskResult)
			
			// The table stays empty until a tree node is selected.
			adisGuiEntityTable.getColumns().clear()
			
			// There is one page per prepared HTML chunk. The factory runs each time a page is
			// shown and builds a fresh WebView for it.
			adisGuiFilePagination.setPageCount(taskResult.htmlPagesFileContent.size())
			adisGuiFilePagination.setPageFactory({ Integer pageIndex ->
					String newLabel = ""
					if (!taskResult.fileLinesPageSizes.isEmpty()) {

						// The label range is start = batch size × page index + 1 and end = start +
						// that page's listed size − 1. For page index 2 holding 40 lines, that is
						// 2×batch+1 to 2×batch+40. An empty size list leaves the label blank.
						Integer startLineNr = FileLoadingController.HTML_BATCH_SIZE * pageIndex + 1
						Integer endLineNr = startLineNr + taskResult.fileLinesPageSizes.get(pageIndex) - 1
						newLabel = MessageResolver.resolve('gui.pagination.fileContent.label', [ from:startLineNr, to:endLineNr, total: taskResult.fileLinesTotal])
					}
					adisFileContentPaginationLabel.setText(newLabel)
					
					WebView fileContentWebView = new WebView()
					fileContentWebView.getEngine().loadContent(taskResult.htmlPagesFileContent.get(pageIndex))
					return fileContentWebView
			} as Callback<Integer, Node>)
			
			// Same scheme as the file content view, applied to the error messages with their own
			// page sizes and total.
			adisGuiErrorMessagesPagination.setPageCount(taskResult.htmlPagesErrorMessages.size())
			adisGuiErrorMessagesPagination.setPageFactory({ Integer pageIndex ->
					String newLabel = ""
					if (!taskResult.errorMessagesPageSizes.isEmpty()) {
						Integer startLineNr = FileLoadingController.HTML_BATCH_SIZE * pageIndex + 1
						Integer endLineNr = startLineNr + taskResult.errorMessagesPageSizes.get(pageIndex) - 1
						newLabel = MessageResolver.resolve('gui.pagination.errorMessages.label', [ from:startLineNr, to:endLineNr, total: taskResult.errorMessagesTotal])
					}
					adisErrorMessagePaginationLabel.setText(newLabel)
					
					WebView errorMessagesWebView = new WebView()
					errorMessagesWebView.getEngine().loadContent(taskResult.htmlPagesErrorMessages.get(pageIndex))
					return errorMessagesWebView
			} as Callback<Integer, Node>)
			
			// Same scheme again for the info messages.
			adisGuiInfoMessagesPagination.setPageCount(taskResult.htmlPagesInfoMessages.size())
			adisGuiInfoMessagesPagination.setPageFactory({ Integer pageIndex ->
					String newLabel = ""
					if (!taskResult.infoMessagesPageSizes.isEmpty()) {
						Integer startLineNr = FileLoadingController.HTML_BATCH_SIZE * pageIndex + 1
						Integer endLineNr = startLineNr + taskResult.infoMessagesPageSizes.get(pageIndex) - 1
						newLabel = MessageResolver.resolve('gui.pagination.infoMessages.label', [ from:startLineNr, to:endLineNr, total: taskResult.infoMessagesTotal])
					}
					adisInfoMessagePaginationLabel.setText(newLabel)
					
					WebView infoMessagesWebView = new WebView()
					infoMessagesWebView.getEngine().loadContent(taskResult.htmlPagesInfoMessages.get(pageIndex))
					return infoMessagesWebView
			} as Callback<Integer, Node>)
			
			// The first and last buttons jump to index 0 and to pageCount − 1 of their pagination.
			buttonPaginationFileContentFirstPage.setOnAction({ ActionEvent event ->
					adisGuiFilePagination.setCurrentPageIndex(0)
			})
			buttonPaginationFileContentLastPage.setOnAction({ ActionEvent event ->
					adisGuiFilePagination.setCurrentPageIndex(adisGuiFilePagination.getPageCount() - 1)
			})
			buttonPaginationErrorMessagesFirstPage.setOnAction({ ActionEvent event ->
					adisGuiErrorMessagesPagination.setCurrentPageIndex(0)
			})
			buttonPaginationErrorMessagesLastPage.setOnAction({ ActionEvent event ->
					adisGuiErrorMessagesPagination.setCurrentPageIndex(adisGuiErrorMessagesPagination.getPageCount() - 1)
			})
			buttonPaginationInfoMessagesFirstPage.setOnAction({ ActionEvent event ->
					adisGuiInfoMessagesPagination.setCurrentPageIndex(0)
			})
			buttonPaginationInfoMessagesLastPage.setOnAction({ ActionEvent event ->
					adisGuiInfoMessagesPagination.setCurrentPageIndex(adisGuiInfoMessagesPagination.getPageCount() - 1)
			})
			// The fast buttons move ten pages, clamped to the valid range. From index 4, rewind
			// gives max(0, −6) = 0; with 8 pages at index 2, forward gives min(7, 12) = 7.
			buttonPaginationFileContentFastRwd.setOnAction({ ActionEvent event ->
					Integer previousPageIndex = Math.max(0, adisGuiFilePagination.getCurrentPageIndex() - 10)
					adisGuiFilePagination.setCurrentPageIndex(previousPageIndex)
			})
			buttonPaginationFileContentFastFwd.setOnAction({ ActionEvent event ->
					Integer nextPageIndex = Math.min(adisGuiFilePagination.getPageCount() - 1, adisGuiFilePagination.getCurrentPageIndex() + 10)
					adisGuiFilePagination.setCurrentPageIndex(nextPageIndex)
			})
			buttonPaginationErrorMessagesFastRwd.setOnAction({ ActionEvent event ->
					Integer previousPageIndex = Math.max(0, adisGuiErrorMessagesPagination.getCurrentPageIndex() - 10)
					adisGuiErrorMessagesPagination.setCurrentPageIndex(previousPageIndex)
			})
			buttonPaginationErrorMessagesFastFwd.setOnAction({ ActionEvent event ->
					Integer nextPageIndex = Math.min(adisGuiErrorMessagesPagination.getPageCount() - 1, adisGuiErrorMessagesPagination.getCurrentPageIndex() + 10)
					adisGuiErrorMessagesPagination.setCurrentPageIndex(nextPageIndex)
			})
			buttonPaginationInfoMessagesFastRwd.setOnAction({ ActionEvent event ->
				Integer previousPageIndex = Math.max(0, adisGuiInfoMessagesPagination.getCurrentPageIndex() - 10)

				adisGuiInfoMessagesPagination.setCurrentPageIndex(previousPageIndex)
			})
			buttonPaginationInfoMessagesFastFwd.setOnAction({ ActionEvent event ->
					Integer nextPageIndex = Math.min(adisGuiInfoMessagesPagination.getPageCount() - 1, adisGuiInfoMessagesPagination.getCurrentPageIndex() + 10)
					adisGuiInfoMessagesPagination.setCurrentPageIndex(nextPageIndex)
			})
	
			// The name label shows a fixed caption, and the title label beside it shows the actual
			// file path.
			String filePathTitle = MessageResolver.resolve('gui.tab.webView.file.title.openFile')
			adisGuiFileNameLabel.setText(filePathTitle)
			adisGuiWebViewTitleLabel.setText(taskResult.filePath)
			
			// Stored last, so the Excel export only sees a storage whose views were fully
			// installed.
			currentStorage = taskResult.storage
	
		} catch (Exception e) {
			logger.info(e)
		}
	}

	/**
	 * Turns a tree selection into a table. Entity and header nodes show their own entity, with
	 * their children as the clickable item list. Item, codeset and field nodes climb to the
	 * enclosing item, take the entity above it, rebuild that table and mark the item's column.
	 * Other node types change nothing.
	 */
	private void updateForSelectedTreeItem(TreeItem selected) {

		TreeItemWrapper wrapper = selected.getValue()

		switch (wrapper.getTreeItemType()) {
			// Here the selected node's children are the item nodes, and the cell click handler
			// maps column positions onto this list.
			case [TreeItemType.ENTITY, TreeItemType.HEADER]:
				TreeItemWrapperForEntity entityWrapper = wrapper
				FileProcessorResultBean result = entityWrapper.value

				ObservableList currentItemList = selected.children

				updateTableView(result, currentItemList)
				break
			case [TreeItemType.ITEM, TreeItemType.CODESET, TreeItemType.CODESET_FIELD, TreeItemType.ITEM_FIELD]:
				// Lower nodes carry no entity themselves, so the enclosing ITEM node and its
				// parent entity supply the result. Without an ITEM ancestor nothing happens.
				TreeItem ancestorNode = findAncestorOfTreeItemType(selected, TreeItemType.ITEM)
				if (ancestorNode != null) {
					TreeItemWrapperForItem itemWrapper = ancestorNode.getValue()
					Integer selectedItemIndex = itemWrapper.getItemIndex()

					TreeItem parentNode = ancestorNode.getParent()
					TreeItemWrapperForEntity wrappedEntity = parentNode.getValue()

					FileProcessorResultBean result = wrappedEntity.value
					// The entity node's children are the item nodes, whichever node below it was selected.
					ObservableList currentItemList = parentNode.children
					updateTableView(result, currentItemList)
					highlightTableColumn(selectedItemIndex)
				}
				break
		}
	}

	/**
	 * Rebuilds every column and row for one entity: a line-number column, then one column per
	 * resolved item, sorted by the item's index in the file. A column model is kept as the table's
	 * user data for later highlighting. The cell click handlers capture currentItemList to map a
	 * column back to its tree node.
	 */
	private void updateTableView(FileProcessorResultBean result, ObservableList<TreeItem> currentItemList) {
		List tableColumns = []
		List tableColumnModel = []
		
		String lineNumberLabel = MessageResolver.resolve('gui.entityTable.header.lineNumber')

		tableColumns << new TableColumn(lineNumberLabel)
		
		// Sorting fixes the column order. For example, item indices 3, 0, 1 become columns 1, 2, 3
		// for items 0, 1, 3 once the offset is added.
		result.entity.resolvedItems.sort { it.fromFile.itemIndex }.eachWithIndex { ResolvedItemBean resolvedItem, int columnIndex ->

			TableColumnWrapper wrapper = new TableColumnWrapper(label: resolvedItem.getExtendedValue(), itemIndex: resolvedItem.fromFile.itemIndex, columnIndex: columnIndex + TABLE_COLUMN_OFFSET)
			tableColumnModel << wrapper
			
			tableColumns << new TableColumn(resolvedItem.getExtendedValue())
		}
		
		adisGuiEntityTable.getColumns().clear()
		adisGuiEntityTable.getColumns().addAll(tableColumns)
		// highlightTableColumn reads this list back to turn an item index into a column position.
		adisGuiEntityTable.setUserData(tableColumnModel)

		// Each row becomes a list of string properties indexed like the columns, so the cell value
		// factory can fetch the entry at its own column index.
		ObservableList data = FXCollections.observableArrayList(
				result.values.collect { FileValueDataBean row ->
					List propertiesForColumns = []
					propertiesForColumns << new SimpleStringProperty("${row.lineIndex + 1}")

					// Values are sorted by item index to line up with the column sort above.
					List columnValues = row.getValueItems().sort { it.itemIndex }.collect { it.getExtendedValue() }

					// Only item columns are filled here. A null or empty value counts as false in
					// Groovy and is shown as "xxx".
					tableColumns.drop(TABLE_COLUMN_OFFSET).eachWithIndex() { TableColumn tableCol, int tableColIndex ->

						propertiesForColumns << new ReadOnlyStringWrapper(columnValues.get(tableColIndex) ? columnValues.get(tableColIndex) : "xxx")
					}

					return propertiesForColumns
				})

		adisGuiEntityTable.setItems(data)

		// Each closure captures its own column index, so every cell value factory and click
		// handler knows which column it serves.
		tableColumns.eachWithIndex() { TableColumn col, int index ->
			col.setCellValueFactory({ param -> param.getValue().get(index) })
			
			// Cells show plain text. A click on any item column (index above 0) marks the column,
			// toggles the matching tree node on a double click and selects that node. When the
			// selection changes, the tree listener rebuilds this table.
			col.setCellFactory({ param ->
			final TableCell cell = new TableCell() {
						@Override
						protected void updateItem(Object item, boolean empty) {
							super.updateItem(item, empty)
							setText(item?.toString())
						}
					}
					cell.setOnMouseClicked({ MouseEvent event ->
						if (index >= TABLE_COLUMN_OFFSET) {
							highlightTableColumn(index - TABLE_COLUMN_OFFSET)
							TreeItem treeItem = currentItemList.get(index - TABLE_COLUMN_OFFSET)
							if (event.getClickCount() >= 2) {
								treeItem.setExpanded(!treeItem.isExpanded())
							}
							adisGuiTree.getSelectionModel().select(treeItem)
						}
					})
					return cell
				})
			}
	}
	
	/**
	 * Finds the column model entry with the given item index, clears the marker style from every
	 * column and adds it to that entry's column. Afterwards at most one column carries the style.
	 */
	private void highlightTableColumn(int itemIndex) {
		
		List tableColumnModel = adisGuiEntityTable.getUserData()
		TableColumnWrapper selectedColumn = tableColumnModel.find{ it.itemIndex == itemIndex }
		
		adisGuiEntityTable.getColumns().each { it.getStyleClass().remove("table-column-marked") }
		adisGuiEntityTable.getColumns().get(selectedColumn.columnIndex).getStyleClass().add("table-column-marked")
	}
	
	/**
	 * The full file path is remembered in Prefs. createFileChooser later falls back to the parent
	 * directory, because a file path is not a directory.
	 */
	public void setCurrentOpenFile(File currentOpenFile) {
		Prefs.get().put(Prefs.FILE_OPEN_PATH, currentOpenFile.getAbsolutePath())
		this.currentOpenFile = currentOpenFile
	}

	/**
	 * Starts in the remembered location: a stored file path is reduced to its parent, and if
	 * neither is an existing directory the dialog keeps its default. The first filter accepts all
	 * files, and the others list both letter cases of the extensions.
	 */
	private FileChooser createFileChooser() {

		FileChooser fileChooser = new FileChooser()

		// Default-Verzeichnis (initial) aus Reg-Key auslesen
		File dir = new File(Prefs.get().get(Prefs.FILE_OPEN_PATH, Prefs.FILE_OPEN_PATH_DEFAULT))
		if( ! dir.isDirectory() ) {
			dir = dir.getParentFile()
		}
		if( dir.isDirectory() ) {
			fileChooser.setInitialDirectory(dir)
		}
		
		fileChooser.setTitle(MessageResolver.resolve("gui.menubar.menu.file.open"))
		fileChooser.getExtensionFilters().addAll(
				new ExtensionFilter(MessageResolver.resolve("gui.menubar.menu.file.open"), "*.*"),
				new ExtensionFilter("ads", "*.ads"),
				new ExtensionFilter("ADS", "*.ADS"),
				new ExtensionFilter("ads.ret", "*.ads.ret"),
				new ExtensionFilter("ADS.RET", "*.ADS.RET"))

		return fileChooser
	}

	/**
	 * Uses the same start-directory rule as the ADIS file chooser, read from the data dictionary
	 * path key, with filters for H2 database files.
	 */
	private FileChooser createExtDDFileChooser() {

		FileChooser fileChooser = new FileChooser()

		// Default-Verzeichnis (initial) aus Reg-Key auslesen
		File dir = new File(Prefs.get().get(Prefs.DD_OPEN_PATH, Prefs.DD_OPEN_PATH_DEFAULT))
		if( ! dir.isDirectory() ) {
			dir = dir.getParentFile()
		}
		if( dir.isDirectory() ) {
			fileChooser.setInitialDirectory(dir)
		}
		
		fileChooser.setTitle(MessageResolver.resolve("gui.menubar.menu.file.open"))
		fileChooser.getExtensionFilters().addAll(
				new ExtensionFilter("h2.db", "*.h2.db"),
				new ExtensionFilter("mv.db", "*.mv.db"))

		return fileChooser
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		logger.info("Start")


		//  bei Start des Programms ist noch keine Datei ausgewählt worden
		String filePathTitle = MessageResolver.resolve("gui.tab.webView.file.title.noFileOpened")
		adisGuiFileNameLabel.setText(filePathTitle)
		
		menuItemExcelConversion.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				File targetPath = null
				try{
					// The export needs a loaded storage; otherwise an error window reports that no
					// file is loaded.
					if(currentStorage != null){
						final DirectoryChooser directoryChooser = new DirectoryChooser()
		
						// The last export directory is offered only if it still exists.
						File initDir = new File(Prefs.get().get(Prefs.XLS_EXPORT_DIR, Prefs.XLS_EXPORT_DIR_DEFAULT))
				
						if( initDir.isDirectory() ) {
							directoryChooser.setInitialDirectory(initDir)
						} 
						
						directoryChooser.setTitle(MessageResolver.resolve("gui.excelexport.directoryChooser.title"))
						targetPath = directoryChooser.showDialog(mainWindowRoot.getScene().getWindow())
						
						// A cancelled chooser returns null and ends the action. The workbook is
						// named after the open file's base name, and only the last extension is
						// stripped, so /data/herd.ads.ret becomes herd.ads.xlsx in the chosen
						// directory.
						if(targetPath != null && currentOpenFile != null){
							final String baseName = FilenameUtils.getBaseName(currentOpenFile.getAbsolutePath()) 
							targetPath = new File(Paths.get(targetPath.getAbsolutePath(), baseName + ".xlsx").toAbsolutePath().toString())
							
							if(targetPath != null) {
								// Remembers the chosen directory for the next export.
								Prefs.get().put(Prefs.XLS_EXPORT_DIR, targetPath.getParentFile().getAbsolutePath())
							}
							
							new ExcelExportStage(targetPath, mainWindowRoot.getScene().getWindow(), currentStorage)
						}
					}
					else{
						new ErrorStage(mainWindowRoot.getScene().getWindow(),"", "gui.excelExport.progress.noFileLoaded", "gui.excelExport.error.window.title")
					}
				}catch (Exception e) {
					new ErrorStage(mainWindowRoot.getScene().getWindow(),targetPath.getAbsolutePath(), "gui.excelexport.directoryChooser.errorMessage", "gui.excelExport.error.window.title")
					logger.error("Fehler bei Ordnerauswahl", e)
				}
			}
		})
		
		adisGuiInfoMenuItem.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						new InfoStage(mainWindowRoot.getScene().getWindow(), "gui.info.version.title")
					}
				})
		
		
		adisGuiFilePagination.pageFactoryProperty().addListener(new ChangeListener<Callback<Integer,Node>>() {
			@Override
			public void changed(ObservableValue<? extends Callback<Integer, Node>> observable,
					Callback<Integer, Node> oldValue, Callback<Integer, Node> newValue) {					
			}			
		})
		
		// Putting the three naming items in one group makes selecting one deselect the others.
		ToggleGroup namingToggleGroup = new ToggleGroup()
		menuItemSettingsNamingIdentifier.setToggleGroup(namingToggleGroup)
		menuItemSettingsNamingEnglish.setToggleGroup(namingToggleGroup)
		menuItemSettingsNamingGerman.setToggleGroup(namingToggleGroup)

		updateNamingToggleGroup(namingToggleGroup)
		
		// Each naming handler writes the choice to ActiveConfiguration and stores a short code
		// ("identifier", "en" or "de") in Prefs under one shared key. It then refreshes the
		// visible labels.
		menuItemSettingsNamingIdentifier.setOnAction({ ActionEvent event ->
					ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY, Settings.KeyFor_DisplayEntityItemNaming.Values.IDENTIFIER)
					Prefs.get().put(Prefs.DISPLAY_ENTITY_NAMING, Settings.KeyFor_DisplayEntityItemNaming.Values.IDENTIFIER)
					refreshLabels()
		})

		menuItemSettingsNamingEnglish.setOnAction({ ActionEvent event ->
					ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY, Settings.KeyFor_DisplayEntityItemNaming.Values.NAME)
					ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY_OUTPUT_LANG, "en")
					Prefs.get().put(Prefs.DISPLAY_ENTITY_NAMING, "en")
					refreshLabels()
		})

		menuItemSettingsNamingGerman.setOnAction({ ActionEvent event ->
					ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY, Settings.KeyFor_DisplayEntityItemNaming.Values.NAME)
					ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY_OUTPUT_LANG, "de")
					Prefs.get().put(Prefs.DISPLAY_ENTITY_NAMING, "de")
					refreshLabels()
		})

		// Platform.exit ends the JavaFX application, and System.exit then stops the JVM with
		// status 0.
		menuItemExit.setOnAction({ ActionEvent event ->
				Platform.exit()
				System.exit(0)
		})

		menuItemOpen.setOnAction({ ActionEvent event ->
					FileChooser fileChooser = createFileChooser()
					// The dialog returns null when cancelled, and then nothing is loaded.
					File file = fileChooser.showOpenDialog(mainWindowRoot.getScene().getWindow())
					if (file != null) {
						//  eine ungültige Datei (file=null) soll keinen Ladevorgang nach sich ziehen
						long fileSizeInBytes = file.length()
						// The quotient is stored in a long, so the fraction is dropped. A 10.9 MB
						// file counts as 10 and loads directly, while 11 MB or more first shows
						// FileSizeWarningStage, which gets this controller; on that path the open
						// file is not recorded here.
						long fileSizeInMB = fileSizeInBytes / (1024 * 1024)
						if (fileSizeInMB > 10) {
							//  größerer Dateien erst nach Rückfrage laden
							return new FileSizeWarningStage(file, mainWindowRoot.getScene().getWindow(), this)
						}
						// On the direct path the loading stage gets this controller. The file is
						// then remembered for the chooser and for the Excel export.
						new FileLoadingStage(file, mainWindowRoot.getScene().getWindow(), this)
						
						setCurrentOpenFile(file)
					}
		})
		
		menuItemSettingsExtDataDictChooser.setOnAction({ ActionEvent event ->
							
				FileChooser fileChooser = createExtDDFileChooser()
				// A cancelled dialog passes null, and openExtDataDict treats that as going back to
				// the internal dictionary.
				File file = fileChooser.showOpenDialog(mainWindowRoot.getScene().getWindow())
			
				openExtDataDict(file)
		})
		
		menuItemSettingsUseIntDataDict.setOnAction({ ActionEvent event ->
				if(menuItemSettingsExtDataDictChooser.isSelected()) {
					Prefs.get().put(Prefs.EXT_DD_USER, "")
					Prefs.get().put(Prefs.EXT_DD_PASS, "")
					ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DataDictionary.KEY_EXTERNAL_DD, "")
					ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_USER, "")
					ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_PASS, "")
					
					ActiveConfiguration.instance.addJdbcUrlToProperty()
					DataDictionaryDatabase.getInstance().closeEMF()
				}
				updateDataDictToggleGroup(true)
		})
	}

	/**
	 * With a file, it remembers the file and builds its full path. If no user is stored, a
	 * LoginStage asks for the credentials; otherwise the stored user and password go into
	 * ActiveConfiguration and DataDictImportStage checks the database. A null file resets the menu
	 * to the internal dictionary.
	 */
	public void openExtDataDict(File file) {
		
		if (file!= null) {
			
			// getFullPath keeps the trailing separator, so appending the name gives the complete
			// absolute path.
			String path = FilenameUtils.getFullPath(file.getAbsolutePath()) + file.getName()
			
			currentExtDDFile = file
			
			String user = Prefs.get().get(Prefs.EXT_DD_USER, "")
			if(user.equals("")) {
				LoginStage login = new LoginStage(path, mainWindowRoot.getScene().getWindow(), this)
				login.showLogin(false)
			}
			else {
				String pass = Prefs.get().get(Prefs.EXT_DD_PASS, "")
				ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_USER, user)
				ActiveConfiguration.instance.updateValueForKey(Settings.KeyFor_DDCredentials.KEY_DD_PASS, pass)
				
				DataDictImportStage importStage = new DataDictImportStage(path, mainWindowRoot.getScene().getWindow(), this, null)
				importStage.startDBCheck()
			}				
		}
		else {
			updateDataDictToggleGroup(true)
		}
	}
	
	public boolean isExtDataDictSelected() {
		return this.currentExtDDFile != null
	}

	/**
	 * The two data dictionary items are not in a toggle group, so this selects exactly one of them
	 * by hand. It also persists whether the external one is chosen.
	 */
	public void updateDataDictToggleGroup(boolean checkInternal) {
		menuItemSettingsUseIntDataDict.setSelected(checkInternal)
		menuItemSettingsExtDataDictChooser.setSelected(!checkInternal)
		Prefs.get().putBoolean(Prefs.EXT_DD_OPEN, !checkInternal)		
	}
	
	/**
	 * A value stored in Prefs overrides the configuration default. Any value other than the
	 * identifier value is read as a language code from the same Prefs key: "de" and "en" select
	 * their item, and any other value leaves all three unselected.
	 */
	private void updateNamingToggleGroup(ToggleGroup namingToggleGroup) {
		String selectedNaming = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY)
		selectedNaming = Prefs.get().get(Prefs.DISPLAY_ENTITY_NAMING, selectedNaming)
		if (selectedNaming == Settings.KeyFor_DisplayEntityItemNaming.Values.IDENTIFIER) {
			menuItemSettingsNamingIdentifier.setSelected(true)
		} else {
			String selectedLanguage = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY_OUTPUT_LANG)
			selectedLanguage = Prefs.get().get(Prefs.DISPLAY_ENTITY_NAMING, selectedLanguage)
			
			switch (selectedLanguage) {
				case "de":
					logger.debug("selectedNaming : " + selectedLanguage)
					menuItemSettingsNamingGerman.setSelected(true)
					break
				case "en":
					logger.debug("selectedNaming : " + selectedLanguage)
					menuItemSettingsNamingEnglish.setSelected(true)
					break
				}
		}
	}

	/**
	 * Redrawing the tree updates the node labels for the new naming. Replaying the current
	 * selection rebuilds the table, so its headers and values follow too.
	 */
	private void refreshLabels() {
		adisGuiTree.refresh()
		
		TreeItem treeItem = adisGuiTree.getSelectionModel().getSelectedItem()
		if (treeItem != null && treeItem.getValue() instanceof TreeItemWrapper) {
			updateForSelectedTreeItem(treeItem)
		}
	}
}
