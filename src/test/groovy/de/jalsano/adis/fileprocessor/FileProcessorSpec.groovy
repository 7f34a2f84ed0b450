/*
 * Feeds short lists of lines to FileProcessor and compares the messages collected after
 * endProcessing. The cases are a definition line before any header, a line after the Z line, and a
 * file without a Z line.
 */
package de.jalsano.adis.fileprocessor

import spock.lang.Specification

class FileProcessorSpec extends Specification {

    static List<String> messagesFor(List<String> lines) {
        FileProcessor.startProcessingForAdisLines(lines).endProcessing().errorMessages*.message
    }

    def "line commands: definition without header ignored, lines after Z ignored, missing Z reported"() {
        expect:
        messagesFor(['DN10000900100010120', 'VN100009DE0000000009', 'Z']).first().startsWith('Zeile 1: noch keine Kopfzeile')
        messagesFor(['Z', 'EN'])  == ["Zeile 2: Zeile bis zum Dateiende ignoriert: EN"]
        messagesFor(['EN']) == ['Zeile 2: das physische Dateiende (Z-Zeile) fehlt.']
    }
}
