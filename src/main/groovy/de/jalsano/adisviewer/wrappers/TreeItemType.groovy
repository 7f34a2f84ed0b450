package de.jalsano.adisviewer.wrappers

/**
 * Art eines Knotens im Baum des Hauptfensters
 */
enum TreeItemType {
    ROOT,
    HEADER,
    ENTITY,
    ITEM,
    ITEM_FIELD,
    CODESET,
    CODESET_FIELD
}
