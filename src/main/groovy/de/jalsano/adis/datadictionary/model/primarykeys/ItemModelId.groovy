/*
 * Composite key pairing a dataDict string with an item number.
 */
package de.jalsano.adis.datadictionary.model.primarykeys

import groovy.transform.EqualsAndHashCode

import javax.persistence.IdClass

/**
 * Generated equality over both fields lets separate key instances match.
 */
@EqualsAndHashCode
@IdClass(ItemModelId.class)
class ItemModelId implements Serializable {
    String dataDict
    Integer item
}
