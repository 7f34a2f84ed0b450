/*
 * Composite key of dataDict, codeSet, key and language; the generated equals and hashCode compare
 * all four values.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode
import javax.persistence.Id
import javax.persistence.IdClass

@IdClass(KeyIntModelId)
@EqualsAndHashCode
class KeyIntModelId {
    @Id
    String dataDict
    @Id
    Integer codeSet
    @Id
    String key
    @Id
    String language
}
