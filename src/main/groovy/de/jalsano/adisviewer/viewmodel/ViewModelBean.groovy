/*
 * Contract for view-model beans that expose a single display string.
 */
package de.jalsano.adisviewer.viewmodel

/**
 * Interface for ViewModel supertype. Bestätigt einen ViewModel-Bean-Konformen output.
 */

interface ViewModelBean {
    String getViewValue()
}
