/*
 * Pairs a table column position with a property index; toString yields the label.
 */
package de.jalsano.adisviewer.wrappers

class TableColumnWrapper {
    Integer columnIndex // Column index of the tables
    Integer itemIndex // Property index within the entity or code set
    String label // Name/label of the column

    @Override
    String toString() {
        return label
    }
}
