/*
 * Helpers that let Spock specs drive the viewer's JavaFX windows from the test thread. run
 * executes a closure on the FX thread and returns its value or rethrows its failure, waiting at
 * most 30 seconds. waitUntil repeats a condition through run every 0.2 seconds for up to 60
 * seconds. window and stage find a showing stage by its literal title or by a bundle key, and
 * node, menuItem and fire reach controls by id.
 */
package de.jalsano.adisviewer

import de.jalsano.adisviewer.controllers.MainWindowController
import javafx.application.Platform
import javafx.scene.control.Menu
import javafx.scene.control.MenuItem
import javafx.stage.Stage
import javafx.stage.Window
import spock.util.concurrent.PollingConditions

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Drives the viewer started through its real Main: runs code on the JavaFX thread and finds its windows and controls.
 */
class Fx {

    static void launch(String... args) {
        Thread thread = new Thread({ Main.main(args) })
        thread.daemon = true
        thread.start()
    }

    static <T> T run(Closure<T> code) {
        if (Platform.fxApplicationThread) {
            // On the FX thread the closure runs directly, because waiting for runLater there would
            // block the thread that has to run it.
            return code()
        }
        CompletableFuture<T> future = new CompletableFuture<>()
        // A failure is handed to the future, so future.get rethrows it in the caller's thread.
        Platform.runLater { try { future.complete(code()) } catch (Throwable t) { future.completeExceptionally(t) } }
        future.get(30, TimeUnit.SECONDS)
    }

    static void waitUntil(Closure<Boolean> condition) {
        new PollingConditions(timeout: 60, delay: 0.2).eventually { assert run(condition) }
    }

    static String text(String key) {
        ResourceBundle.getBundle('guiMessages').getString(key)
    }

    static Stage stage(String titleKey) {
        window(text(titleKey))
    }

    static Stage window(String title) {
        Stage found = null
        // The assignment inside the condition keeps the last stage found once the polling
        // succeeds.
        waitUntil { found = Window.windows.find { it instanceof Stage && it.showing && it.title == title } }
        found
    }

    /** The main window's controller, reached through one of its menu handlers. */
    static MainWindowController controllerOf(Stage main) {
        // Reads the handler's this$0 field, which refers to the controller that created it.
        menuItem(main, 'menuItemExcelConversion').onAction.'this$0'
    }

    static <T> T node(Stage stage, String id) {
        run { stage.scene.lookup('#' + id) }
    }

    static MenuItem menuItem(Stage stage, String id) {
        // Expects the scene root to carry the menu bar in its top slot; nested menus are flattened
        // by itemsOf.
        run { itemsOf(stage.scene.root.top.menus).find { it.id == id } }
    }

    static List<MenuItem> itemsOf(List<MenuItem> items) {
        items.collectMany { it instanceof Menu ? itemsOf(it.items) : [it] }
    }

    static void fire(Stage stage, String id) {
        // Menu items are not scene nodes, so lookup misses them and the menu bar is searched next.
        run { (stage.scene.lookup('#' + id) ?: menuItem(stage, id)).fire() }
    }
}
