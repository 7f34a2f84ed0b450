/*
 * Composite key pairing an entity number with a data dictionary, compared by both values.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode

import javax.persistence.IdClass

@IdClass(EntityModelId.class)
@EqualsAndHashCode
class EntityModelId implements Serializable {
    Integer entity
    String dataDict
    
    /**
     * JPA needs a no-argument constructor to instantiate key classes.
     */
    EntityModelId() {}
}
