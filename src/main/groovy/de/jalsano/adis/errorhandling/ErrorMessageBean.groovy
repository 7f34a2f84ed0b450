/*
 * Holds one processing message with its status, source line command, position and text.
 */
package de.jalsano.adis.errorhandling

import de.jalsano.adis.fileprocessor.LineCommand

class ErrorMessageBean {
    ErrorMessageStatus status
    LineCommand lineCommand
    Integer lineIndex
    Integer columnIndex
    Integer columnLength
    String message
}
