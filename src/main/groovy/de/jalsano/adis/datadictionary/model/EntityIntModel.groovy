/*
 * Maps one language-specific row of ENTITY_INT, keyed by data dictionary, entity number and
 * language; EntityModel exposes these rows as a map keyed by language, and each row points back to
 * its entity.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.EntityIntModelId

import java.sql.Timestamp

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.Id
import javax.persistence.IdClass
import javax.persistence.JoinColumn
import javax.persistence.JoinColumns
import javax.persistence.ManyToOne
import javax.persistence.Table

@Table(name = 'ENTITY_INT')
@IdClass(EntityIntModelId)
@Entity
class EntityIntModel {

    @Id
    String dataDict

    @Id
    Integer entity

    @Id
    String language

    String name
    String synonym
    String description
    String keywords
    String workinggroup

    @Column(name = 'PROC_TIME')
    Timestamp procTime

    @Column(name = 'PROC_PROGR')
    String procProgr

    /**
     * Loaded eagerly with each row; the join is read-only because DATADICT and ENTITY are already
     * written through the key fields.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumns([
            @JoinColumn(referencedColumnName = 'DATADICT', name = 'DATADICT', updatable = false, insertable = false),
            @JoinColumn(referencedColumnName = 'ENTITY', name = 'ENTITY', updatable = false, insertable = false)
    ])
    EntityModel entityModel
}
