package de.jalsano.adis.parser.tokenvalues

/**
 * Datentypen der Items, die symbols sind die Werte der Spalte DATATYPE der Tabelle ITEM
 */
enum AdisDataType {
    ALPHA_NUMERIC(['A']),
    NUMBER(['N']),
    DATUM(['D'])

    final List<String> symbols

    AdisDataType(List<String> symbols) {
        this.symbols = symbols
    }
}
