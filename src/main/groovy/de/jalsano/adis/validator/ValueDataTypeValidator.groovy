/*
 * Checks each resolved item of one ADIS value line against the data type given in the data
 * dictionary. Numbers and dates are converted in place, and a failure message is collected for
 * each item that cannot be converted. validate walks the resolved items and pairs each one with
 * the first value item that has the same item index. It skips placeholder values and dispatches on
 * the data type. handleError builds a located message and appends it to the list validate shares
 * with it, and the result is true only when that list holds no FAILED message.
 */
package de.jalsano.adis.validator

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adis.errorhandling.MessageResolver
import de.jalsano.adis.errorhandling.SimpleResultBean
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.parser.filedata.FileValueDataItemBean
import de.jalsano.adis.parser.tokenvalues.AdisDataType
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.resolver.ResolvedItemBean
import de.jalsano.adis.util.Helper

import org.apache.log4j.Logger

/**
 * Validator, der die richtigen Datentypen in den einzelnen ADIS-Dateien überprüft.
 */
class ValueDataTypeValidator {
    
    /**
     * Log4j Logger
     */
    private static final Logger logger = Logger.getLogger(ValueDataTypeValidator.class)
    
    /**
     * Prüft, ob die Wert-Daten den korrekten Datentypen entsprechen
     * @param resolvedEntity Aufgelöste Daten aus den Stammdaten
     * @param valueData Gesamte Wert-Daten (Kopf und Daten)
     * @return Ergebnis und allgemeine Fehlermeldung
     */
    static SimpleResultBean<Boolean> validate(ResolvedEntityBean resolvedEntity, FileValueDataBean valueData) {
        // Filled only by handleError; its contents decide the returned flag.
        List errorMessages = []        
        resolvedEntity.resolvedItems.each { ResolvedItemBean resolvedItem ->

            FileValueDataItemBean valueItem = valueData?.valueItems?.find { 
                it.itemIndex == resolvedItem.fromFile.itemIndex 
            }

            String dataType = resolvedItem.fromDataDictionary?.itemModel?.dataType    
            // Null when there is no value, so only a zero-length string counts as empty.
            Boolean isEmptyValue = valueItem?.value?.toString()?.size() == 0
            // Iterates the value's characters, so "???" gives true and "?1?" false; an empty
            // string also gives true, because every holds on no elements.
            Boolean isNullValue  = valueItem?.value?.every { it == '?' }

            // Platzhalterwerte ('?') werden übersprungen; leere Datumswerte werden
            // dennoch geprüft.
            if (isNullValue && !(isEmptyValue && AdisDataType.DATUM.symbols.contains(dataType))) {
                // Inside each, return ends only this item's closure and moves on to the next item.
                // An empty date, for example, is not skipped here and fails at the blank check
                // below.
                return
            }

            // Groovy matches a collection case by containment, so dataType must be one of the
            // type's symbols; a type matching no case is not checked at all.
            switch (dataType) {
            
                case AdisDataType.ALPHA_NUMERIC.symbols:
                    // Alphanumerische Werte entsprechen pauschal immer den Vorgaben.
                    return
                
                case AdisDataType.NUMBER.symbols:
                    // The scale from the file-side item steers how Helper.convertNumber formats
                    // the number.
                    Integer resolution = resolvedItem.fromFile.resolution
                    try {
                        String result = Helper.convertNumber(valueItem.value, resolution)
                        // Overwrites the raw value inside valueData, so callers see the converted
                        // form after validation.
                        valueItem.value = result
                    } catch (Exception e) {
                        // The length is end minus start index, e.g. columns 10 to 14 give 4.
                        // actualValue is still the raw text, since the assignment was not reached.
                        handleError(
                            valueData.lineIndex, 
                            valueItem.columnStartIndex, 
                            (valueItem.columnEndIndex - valueItem.columnStartIndex), 
                            "errorMessage.dataType.numeric.convertingError", 
                            [
                                dataType: dataType,
                                ddiNumber: resolvedItem.fromFile.ddiNumber,
                                actualValue: valueItem.value,
                                itemName: resolvedItem.extendedValue
                            ], 
                            errorMessages
                        )
                    }
                    // Without break, Groovy's switch would fall through into the date case.
                    break
                
                case AdisDataType.DATUM.symbols:
                    String pattern = resolvedItem.fromDataDictionary?.itemModel?.pattern
                    // Uses unity as the pattern whenever the dictionary gives no explicit pattern.
                    if(pattern == null) {
                        pattern = resolvedItem.fromDataDictionary?.itemModel?.unity
                    }
                    try {
                        // Whitespace-only values such as "   " pass the placeholder check, so they
                        // are turned into a conversion error here.
                        if((valueItem.value as String).trim().isEmpty()) {
                            throw new Exception("Datum darf nicht aus Leerzeichen bestehen. " +
                                                "Bei optionalem Wert muss das Item mit '?' befüllt sein.")
                        }
                        // With neither pattern nor unity, the value is kept unconverted and counts
                        // as valid.
                        String result = pattern ? Helper.convertNumberToDate(valueItem.value, pattern) : valueItem.value
                        valueItem.value = result
                    } catch (Exception e) {
                        handleError(
                            valueData.lineIndex,
                            valueItem.columnStartIndex,
                            (valueItem.columnEndIndex - valueItem.columnStartIndex),
                            "errorMessage.dataType.date.convertingError",
                            [
                                dataType: dataType,
                                ddiNumber: resolvedItem.fromFile.ddiNumber,
                                actualValue: valueItem.value,
                                pattern: pattern,
                                itemName: resolvedItem.extendedValue
                            ],
                            errorMessages
                        )
                    }
                    break
            }
        }
        
        // handleError always sets FAILED, so any collected message makes the line invalid.
        Boolean invalid = errorMessages.any { 
            it.status == ErrorMessageStatus.FAILED
        }
        
        return new SimpleResultBean(errorMessages: errorMessages, value: !invalid)
    }
    
    /**
     * Erstellt eine Fehlermeldung
     * @param lineIndex Index für die Zeilennummer
     * @param columnIndex Index für die Spaltennummer
     * @param columnLength Spaltenlänge
     * @param errorMessageKey Fehlermeldungsschlüssel
     * @param placeHolders Platzhalter für die Fehlermeldung
     * @param errors Liste der auftetenden Fehler
     */
    private static void handleError(
        Integer lineIndex, 
        Integer columnIndex, 
        Integer columnLength,
        String errorMessageKey,
        Map<String, String> placeHolders,
        List<ErrorMessageBean> errors
    ) {
        // Indexes are zero-based; the numbers shown in the text come from Helper.plus1.
        Map messagePlaceHolders = [
            lineNumber:   Helper.plus1(lineIndex),
            columnNumber: Helper.plus1(columnIndex)
        ]
        // Caller placeholders are merged in last, so a duplicate key replaces the location value.
        messagePlaceHolders << placeHolders

        String message = MessageResolver.instance.resolveErrorMessage(errorMessageKey, messagePlaceHolders)
        logger.info(message)
        
        // The bean keeps the zero-based indexes, unlike the message text built above.
        errors << new ErrorMessageBean(
            lineIndex: lineIndex,
            columnIndex: columnIndex,
            columnLength: columnLength,
            status: ErrorMessageStatus.FAILED,
            message: message
        )
    }
}
