/*
 * Exercises each validator on hand-built beans. entity() wraps one item model in a resolved entity
 * with a single item. line() wraps one value for that item on line index 4, which messages report
 * as 'Zeile 5'. Each validate call answers a result whose value tells whether the check passed and
 * whose errorMessages carry status, position and text. The data-type validator rewrites the value
 * in the bean itself, and the spec reads it back from the same bean.
 */
package de.jalsano.adis.validator

import de.jalsano.adis.datadictionary.model.CodeSetModel
import de.jalsano.adis.datadictionary.model.DdeddiModel
import de.jalsano.adis.datadictionary.model.ItemModel
import de.jalsano.adis.datadictionary.model.KeyModel
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.parser.filedata.FileEntityDataItemBean
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.parser.filedata.FileValueDataItemBean
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.resolver.ResolvedItemBean
import spock.lang.Specification

class ValidatorsSpec extends Specification {

    /**
     * One shared item: the definition column starts at 8, where definition messages point, and the
     * value field starts at index 20, reported as 'Spalte 21'.
     */
    static FileEntityDataItemBean fileItem = new FileEntityDataItemBean(itemIndex: 0, ddiNumber: 10005, fieldSize: 5,
            resolution: 1, columnStartIndex: 8, columnEndIndex: 16, fieldStartIndex: 20, fieldEndIndex: 25)

    /**
     * A null map leaves the dictionary item without an ItemModel. Any other map fills an ItemModel
     * through the map constructor. The item type defaults to OPT.
     */
    static ResolvedEntityBean entity(Map itemModel, String type = 'OPT') {
        new ResolvedEntityBean(lineIndex: 0, entityNumber: 100002, dataDict: '2024', entity: 100002, resolvedItems: [
                new ResolvedItemBean(fromFile: fileItem, fromDataDictionary: new DdeddiModel(type: type,
                        itemModel: itemModel == null ? null : new ItemModel(itemModel)))])
    }

    static FileValueDataBean line(String value) {
        new FileValueDataBean(lineIndex: 4, valueItems: [new FileValueDataItemBean(itemIndex: 0, value: value, fileEntityDataItemBean: fileItem)])
    }

    def "definition line: an unknown entity fails, item differences are only infos"() {
        when:
        def unknown = DefinitionLineValidator.validate(new ResolvedEntityBean(lineIndex: 0, entityNumber: 100077, dataDict: '2024'))
        // A dictionary length of 4 against field size 5 gives only an info, and it points at
        // column 8.
        def differing = DefinitionLineValidator.validate(entity([len: 4, resolution: 1]))

        then:
        !unknown.value && unknown.errorMessages*.status == [ErrorMessageStatus.FAILED]
        differing.value && differing.errorMessages*.status == [ErrorMessageStatus.INFO]
        differing.errorMessages[0].columnIndex == 8
    }

    def "data types: numbers get their resolution, dates their pattern, placeholders are skipped"() {
        given:
        def number = line('03251')
        def date = line('20240701')

        expect:
        ValueDataTypeValidator.validate(entity([dataType: 'N']), number).value && number.valueItems[0].value == '325,1'
        // With the pattern CCYYMMDD, '20240701' is rewritten as '01.07.2024'.
        ValueDataTypeValidator.validate(entity([dataType: 'D', unity: 'CCYYMMDD']), date).value && date.valueItems[0].value == '01.07.2024'
        // A value made only of question marks is a placeholder and is not checked.
        ValueDataTypeValidator.validate(entity([dataType: 'N']), line('?????')).value

        and:
        def badNumber = ValueDataTypeValidator.validate(entity([dataType: 'N']), line('x12'))
        !badNumber.value && badNumber.errorMessages[0].message.startsWith("Zeile 5, Spalte 21: der Wert 'x12'")
        // Blanks are no placeholder, so an empty date fails.
        !ValueDataTypeValidator.validate(entity([dataType: 'D', unity: 'CCYYMMDD']), line('        ')).value
        !ValueDataTypeValidator.validate(entity([dataType: 'D', unity: 'CCYYMMDD']), line('2024AB01')).value
    }

    def "keys: numeric values match keys as numbers, unknown keys fail, placeholders pass"() {
        given:
        def codeSet = new CodeSetModel(codeSet: 7, keyModelSet: [new KeyModel(key: '3'), new KeyModel(key: '5')] as Set)

        expect:
        ValueKeysValidator.validate(entity([dataType: 'N', codeSetModel: codeSet]), line('003')).value
        ValueKeysValidator.validate(entity([dataType: 'N', codeSetModel: codeSet]), line('???')).value
        ValueKeysValidator.validate(entity([dataType: 'A', codeSetModel: codeSet]), line('3')).value

        when:
        def result = ValueKeysValidator.validate(entity([dataType: 'A', codeSetModel: codeSet]), line('003'))

        then:
        !result.value && result.errorMessages[0].message.contains('Codeliste 7')

        and: 'a numeric key that is no integer is an invalid key'
        !ValueKeysValidator.validate(entity([dataType: 'N', codeSetModel: codeSet]), line('0x3')).value
    }

    def "bounds: numeric minimum and maximum, two letters allow only those letters"() {
        expect:
        ValueMinMaxValidator.validate(entity([minimum: '10', maximum: '99,5']), line('99,5')).value
        ValueMinMaxValidator.validate(entity([minimum: '10', maximum: '99,5']), line('9')).errorMessages[0].message.contains('unter dem Minimum 10')
        ValueMinMaxValidator.validate(entity([minimum: '10', maximum: '99,5']), line('100')).errorMessages[0].message.contains('über dem Maximum 99,5')
        // With two letters as bounds, only those letters are allowed: 'C' passes, while 'B' lies
        // between them and fails, and so does 'AC'.
        ValueMinMaxValidator.validate(entity([minimum: 'A', maximum: 'C']), line('C')).value
        !ValueMinMaxValidator.validate(entity([minimum: 'A', maximum: 'C']), line('B')).value
        !ValueMinMaxValidator.validate(entity([minimum: 'A', maximum: 'C']), line('AC')).value
        // An entity item with no matching value item fails the bounds check.
        !ValueMinMaxValidator.validate(entity([minimum: 'A', maximum: 'C']), new FileValueDataBean(lineIndex: 4, valueItems: [])).value
    }

    def "types: MAN and KEY items need a value, optional ones do not"() {
        expect:
        !ValueTypeValidator.validate(entity([:], 'MAN'), line('??')).value
        !ValueTypeValidator.validate(entity([:], 'key'), line('')).value
        // '?1' is not all question marks, so it counts as a value.
        ValueTypeValidator.validate(entity([:], 'KEY'), line('?1')).value
        ValueTypeValidator.validate(entity([:], 'OPT'), line('??')).value
        !ValueTypeValidator.validate(entity([:], 'MAN'), new FileValueDataBean(lineIndex: 4, valueItems: [])).value
    }
}
