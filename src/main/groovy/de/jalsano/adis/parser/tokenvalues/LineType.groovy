/*
 * Maps each line type to the character that starts its lines; symbols() returns the six characters
 * in declaration order: D, V, T, E, Z, C.
 */
package de.jalsano.adis.parser.tokenvalues

/**
 * Art einer Zeile, das erste Zeichen jeder Zeile
 */
enum LineType {
    DEFINITION('D' as char),
    VALUE('V' as char),
    TERMINATE('T' as char),
    END('E' as char),
    PHYSICAL_EOF('Z' as char),
    COMMENT('C' as char)

    final Character symbol

    LineType(Character symbol) {
        this.symbol = symbol
    }

    static List<Character> symbols() {
        return values()*.symbol
    }
}
