/*
 * Carries a processing result value with the messages gathered while producing it. hasAnyErrors
 * counts only messages whose status is FAILED as errors.
 */
package de.jalsano.adis.errorhandling

/**
 * Bean für die Auswertung von Ergebnissen bei der Verarbeitung von Adis-Dateien
 * @param <T> : Typisierung des Beans für einen Ergebnis-Wert
 */
class SimpleResultBean<T> {

    /**
     * Speicher für aufgetretene Fehler
     */
    List<ErrorMessageBean> errorMessages = []
    /**
     * Beinhaltet das Ergebnis
     */
    T value

    /**
     * Prüft, ob im Fehlerseicher Einträge vorhanden sind, welche den Status {@code FAILED} besitzen.
     * @return TRUE : es wurde mind. ein fehlerhafter Eintrag ermittelt
     */
    Boolean hasAnyErrors() {
        // An empty message list yields false.
        return errorMessages.any {
            return it.status == ErrorMessageStatus.FAILED
        }
    }

}
