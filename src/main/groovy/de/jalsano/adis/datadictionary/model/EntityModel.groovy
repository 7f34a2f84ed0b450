/*
 * Maps an ENTITY row, keyed by entity number and data dictionary, and eagerly loads the item
 * placements it contains and its per-language texts.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.EntityModelId

import java.sql.Timestamp

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.Id
import javax.persistence.IdClass
import javax.persistence.OneToMany
import javax.persistence.Table

@Table(name = 'ENTITY')
@IdClass(EntityModelId)
@Entity
class EntityModel {

    @Id
    Integer entity
    @Id
    String dataDict

    String identifier

    String workingGroup

    @Column(name = 'proc_time')
    Timestamp procTime

    /**
     * Sorted by DdeddiModel.sequenceNumber (column SEQNO), so rows with SEQNO 3, 1, 2 come back as
     * 1, 2, 3.
     */
    @OneToMany(mappedBy = 'entityModel', fetch = FetchType.EAGER)
    @javax.persistence.OrderBy('sequenceNumber ASC')
    List<DdeddiModel> ddeddiModelList

    @OneToMany(mappedBy = 'entityModel', fetch = FetchType.EAGER)
    @javax.persistence.MapKey(name='language')
    Map<String, EntityIntModel> entityIntModelMap
}
