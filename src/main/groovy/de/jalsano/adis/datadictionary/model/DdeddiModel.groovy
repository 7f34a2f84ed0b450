/*
 * Maps one DDEDDI row that places a data item inside an entity of a data dictionary, with its
 * sequence number, type and level. The item loads eagerly with the row, while the owning entity
 * loads only on access; EntityModel in turn collects these rows in sequence order.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.DdeddiModelId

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

@Table(name = 'DDEDDI')
@IdClass(DdeddiModelId)
@Entity
class DdeddiModel {

    @Id
    String dataDict

    @Id
    Integer entity

    @Id
    Integer item

    /**
     * EntityModel orders its ddeddiModelList ascending by this field.
     */
    @Column(name = 'SEQNO')
    Integer sequenceNumber

    String type
    Integer level

    @Column(name = 'PROC_TIME')
    Timestamp procTime

    @Column(name = 'PROC_PROGR')
    String procProgr

    /**
     * ITEM and DATADICT are already key fields, so this link is read-only and changing itemModel
     * never alters them.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumns([
            @JoinColumn(referencedColumnName = 'ITEM', name = 'ITEM', updatable = false, insertable = false),
            @JoinColumn(referencedColumnName = 'DATADICT', name = 'DATADICT', updatable = false, insertable = false)
    ])
    ItemModel itemModel

    /**
     * Same read-only rule for DATADICT and ENTITY; lazy loading avoids fetching the entity again
     * when rows are reached from EntityModel.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns([
         @JoinColumn(referencedColumnName = 'DATADICT', name = 'DATADICT', updatable = false, insertable = false),
            @JoinColumn(referencedColumnName = 'ENTITY', name = 'ENTITY', updatable = false, insertable = false)
    ])
    EntityModel entityModel
}
