package de.jalsano.adis.parser.tokenvalues

/**
 * Status einer Zeile, das zweite Zeichen einer Definitions- oder Wertezeile
 */
enum LineStatus {
    NORMAL('N'),
    HEADER('H')

    final String symbol

    LineStatus(String symbol) {
        this.symbol = symbol
    }

    /**
     * @return der Status zum Zeichen oder null, wenn das Zeichen unbekannt ist
     */
    static LineStatus resolveStatusFromSymbol(String symbol) {
        return values().find { it.symbol == symbol }
    }
}
