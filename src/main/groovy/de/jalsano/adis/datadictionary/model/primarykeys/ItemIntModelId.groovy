/*
 * Composite key of data dictionary, integer item and language; generated equals and hashCode
 * compare all three properties.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode

import javax.persistence.IdClass

@IdClass(ItemIntModelId)
@EqualsAndHashCode
class ItemIntModelId {
    String dataDict
    Integer item
    String language
}
