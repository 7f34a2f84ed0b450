/*
 * Maps a row of the CODESET table, keyed by data dictionary and code set number, and eagerly loads
 * the keys that point to it and its per-language texts whenever it is read.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.CodeSetModelId

import java.sql.Timestamp

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.Id
import javax.persistence.IdClass
import javax.persistence.OneToMany
import javax.persistence.Table

@Table(name = 'CODESET')
@IdClass(CodeSetModelId)
@Entity
class CodeSetModel {

    @Id
    String dataDict

    @Id
    Integer codeSet

    String definition
    String name
    String workingGroup

    @Column(name = 'PROC_TIME')
    Timestamp procTime

    @Column(name = 'PROC_PROGR')
    String procProgr

    /**
     * The relation is owned by the codeSetModel field of KeyModel, so adding to this set alone
     * writes nothing.
     */
    @OneToMany(mappedBy = 'codeSetModel', fetch = FetchType.EAGER)
    Set<KeyModel> keyModelSet

    /**
     * Map keys come from each CodeSetIntModel's language field, which is part of its primary key,
     * so a code set holds at most one text per language.
     */
    @OneToMany(mappedBy = 'codeSetModel', fetch = FetchType.EAGER)
    @javax.persistence.MapKey(name='language')
    Map<String, CodeSetIntModel> codeSetIntModelMap
}
