/*
 * Holds the three values of a composite key, compared by value across all three.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode

import javax.persistence.IdClass

@IdClass(EntityIntModelId)
@EqualsAndHashCode
class EntityIntModelId {
    String dataDict
    Integer entity
    String language

}
