package de.jalsano.adis.errorhandling

/**
 * Schwere einer Meldung: FAILED fuer Fehler, INFO fuer Hinweise
 */
enum ErrorMessageStatus {
    FAILED,
    INFO
}
