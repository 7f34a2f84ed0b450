/*
 * Declares an empty class with no fields, methods or state.
 */
package de.jalsano.adisviewer.guicomponents

class AdisFileTextArea {
}
