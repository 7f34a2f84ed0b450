/*
 * Serializable composite key pairing codeSet and dataDict, with equality and hashing based on both
 * field values.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode

import javax.persistence.IdClass

@IdClass(CodeSetModelId)
@EqualsAndHashCode
class CodeSetModelId implements Serializable {

    Integer codeSet
    String dataDict
}
