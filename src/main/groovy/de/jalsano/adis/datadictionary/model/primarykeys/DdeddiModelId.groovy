/*
 * Serializable composite key holding dataDict, entity and item as one identifier.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode
import javax.persistence.IdClass

/**
 * Generated equals and hashCode compare all three properties, so keys match by value.
 */
@EqualsAndHashCode
@IdClass(DdeddiModelId)
class DdeddiModelId implements Serializable {

    String dataDict
    Integer entity
    Integer item

}
