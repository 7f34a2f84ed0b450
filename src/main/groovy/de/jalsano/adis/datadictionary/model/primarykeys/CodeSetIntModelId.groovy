/*
 * Composite key of data dictionary, integer code set and language.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode

import javax.persistence.Id
import javax.persistence.IdClass

/**
 * Keys with equal values in all three fields compare and hash equal.
 */
@EqualsAndHashCode
@IdClass(CodeSetIntModelId)
class CodeSetIntModelId {
    @Id String dataDict
    @Id Integer codeSet
    @Id String language
}
