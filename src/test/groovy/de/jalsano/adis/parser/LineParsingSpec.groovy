package de.jalsano.adis.parser

import de.jalsano.adis.fileprocessor.LineCommand
import de.jalsano.adis.parser.converter.Converting
import de.jalsano.adis.parser.tokenvalues.LineStatus
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.resolver.ResolvedItemBean
import spock.lang.Specification

class LineParsingSpec extends Specification {

    def "conversion: numbers, fixed-width strings and the status are read or reported"() {
        expect:
        Converting.toInteger('DN100002', 2, 6, 0).value == 100002
        Converting.toInteger('DN10x002', 2, 6, 0).errorMessages*.message == ["Zeile 1, Spalte 3: das Token '10x002' ist keine Zahl."]
        // 'DN1000' ends before the six requested characters, which yields one message instead of a
        // value.
        Converting.toInteger('DN1000', 2, 6, 0).errorMessages.size() == 1
        Converting.toString('VN100002AB  ', 8, 4, 0).value == 'AB'
        Converting.toStatus('VH', 0).value == LineStatus.HEADER
        // An unknown status character gives a null value.
        Converting.toStatus('VX', 0).value == null
    }

    def "definition line: items with field positions, faulty columns ignore the definition"() {
        when:
        def result = LineParsing.parseDefinitionLine('DN1000020010001012000100050051', 1, '2024')

        then:
        result.lineCommand == LineCommand.OK
        result.value.entityNumber == 100002
        result.value.itemDataList.collect { [it.ddiNumber, it.fieldSize, it.resolution, it.fieldStartIndex] } ==
                [[100010, 12, 0, 8], [100050, 5, 1, 20]]

        expect:
        LineParsing.parseDefinitionLine('DN10000200100010x20', 1, '2024').lineCommand == LineCommand.IGNORE_DEFINITION
    }

    def "value line: values are cut by field size, mismatches are reported, short lines are ignored"() {
        given:
        def definition = LineParsing.parseDefinitionLine('DN1000020010001012000100050051', 1, '2024').value
        // The resolver is built straight from the parsed items, without a dictionary lookup.
        def resolver = new ResolvedEntityBean(entityNumber: 100002, status: LineStatus.NORMAL,
                resolvedItems: definition.itemDataList.collect { new ResolvedItemBean(fromFile: it) })

        when:
        def good = LineParsing.parseValueLine('VN100002DE012345678903251', resolver, 2)
        // Status H and entity 100003 both differ from the resolver, and each difference gives one
        // of the two expected messages.
        def mismatched = LineParsing.parseValueLine('VH100003DE012345678903251', resolver, 3)

        then:
        good.lineCommand == LineCommand.OK && good.value.valueItems*.value == ['DE0123456789', '03251']
        mismatched.errorMessages.size() == 2
        // The line ends inside the first field, so it is skipped instead of being cut.
        LineParsing.parseValueLine('VN100002DE01', resolver, 4).lineCommand == LineCommand.IGNORE_LINE
        // Without a resolved definition, a value line is also skipped.
        LineParsing.parseValueLine('VN100002', null, 5).lineCommand == LineCommand.IGNORE_LINE
    }
}
