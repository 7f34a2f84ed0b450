/*
 * Composite key of code set, data dictionary and key, compared by value through generated equals
 * and hashCode.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode

import javax.persistence.IdClass

@IdClass(KeyModelId.class)
@EqualsAndHashCode
class KeyModelId implements Serializable {
    Integer codeSet
    String dataDict
    String key
}
