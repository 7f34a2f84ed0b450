/*
 * Base tree node; toString returns label, and subclasses return it only when non-empty, else build
 * text.
 */
package de.jalsano.adisviewer.wrappers

/**
 * Wrapper for various possible items and metadata information in the tree of a tab
 */
class TreeItemWrapper {
    TreeItemType treeItemType
    String label // tree node label, attention: if set, the treeItemType of the wrapper should be null or not used respectively!

    @Override
    String toString() {
        return label
    }
}
