/*
 * JPA entity for the KEYS table, keyed by dataDict, codeSet and key. The CodeSetModel is fetched
 * lazily. The translations are fetched eagerly into a map keyed by KeyIntModel.language.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.KeyModelId

import java.sql.Timestamp

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.Id
import javax.persistence.IdClass
import javax.persistence.JoinColumn
import javax.persistence.JoinColumns
import javax.persistence.ManyToOne
import javax.persistence.MapKey
import javax.persistence.OneToMany
import javax.persistence.Table

@Table(name = "KEYS")
@IdClass(KeyModelId)
@Entity
class KeyModel {
	@Id
	String dataDict
	@Id
	Integer codeSet
	@Id
	String key
	String name
	String level
	String workingGroup
	String definition

	// Verwaltungsfelder
	@Column(name = "PROC_TIME")
	Timestamp procTime
	@Column(name = "PROC_PROGR")
	String procProgr

	/**
	 * Lazy fetch, so codeSetModel is loaded on first access, which needs an open persistence
	 * context.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns([
			@JoinColumn(name = "CODESET", referencedColumnName = "CODESET", updatable = false, insertable = false),
			@JoinColumn(name = "DATADICT", referencedColumnName = "DATADICT", updatable = false, insertable = false)])
	CodeSetModel codeSetModel

	/**
	 * KeyIntModel.keyModel owns this relation, so changing the map writes nothing.
	 */
	@OneToMany(mappedBy = "keyModel", fetch = FetchType.EAGER)
	@MapKey(name = "language")
	Map<String, KeyIntModel> keyIntModelMap
}
