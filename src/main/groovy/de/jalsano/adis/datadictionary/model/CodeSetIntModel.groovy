/*
 * Maps one language-specific row of the CODESET_INT table, identified by data dictionary, code set
 * number and language, and links it back to its parent code set; CodeSetModel reads these rows as
 * a map keyed by language.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.CodeSetIntModelId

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

@Table(name = 'CODESET_INT')
@IdClass(CodeSetIntModelId)
@Entity
class CodeSetIntModel {

    @Id
    String dataDict

    @Id
    Integer codeSet

    @Id
    String language

    String name
    String description
    String keywords
    String synonym
    String workinggroup

    @Column(name = 'PROC_TIME')
    Timestamp procTime

    @Column(name = 'PROC_PROGR')
    String procProgr

    /**
     * Loaded eagerly with each row; the join is read-only because CODESET and DATADICT are already
     * written through the key fields, so changing codeSetModel never alters those columns.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumns([
            @JoinColumn(referencedColumnName = 'CODESET', name = 'CODESET', updatable = false, insertable = false),
            @JoinColumn(referencedColumnName = 'DATADICT', name = 'DATADICT', updatable = false, insertable = false)
    ])
    CodeSetModel codeSetModel
}
