package de.jalsano.adis.fileprocessor

/**
 * Anweisung an den FileProcessor, wie mit den folgenden Zeilen zu verfahren ist
 */
enum LineCommand {
    OK,
    IGNORE_LINE,
    IGNORE_DEFINITION,
    IGNORE_UNTIL_FILE_END
}
