/*
 * JPA entity for the KEYS_INT table, holding the translated name and description of one key in one
 * code set and one language. The four @Id fields form the composite key. The parent KeyModel is
 * loaded eagerly through the dataDict, codeSet and key columns.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.KeyIntModelId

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

@Table(name = "KEYS_INT")
@IdClass(KeyIntModelId)
@Entity
class KeyIntModel {
	@Id
	String dataDict
	@Id
	Integer codeSet
	@Id
	String key
	@Id
	String language
	String name
	String description
	String workinggroup

	// Verwaltungsfelder
	@Column(name = "PROC_TIME")
	Timestamp procTime
	@Column(name = "PROC_PROGR")
	String procProgr

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumns([
			@JoinColumn(name = "CODESET", referencedColumnName = "CODESET", updatable = false, insertable = false),
			@JoinColumn(name = "DATADICT", referencedColumnName = "DATADICT", updatable = false, insertable = false),
			@JoinColumn(name = "KEY", referencedColumnName = "KEY", updatable = false, insertable = false)])
	KeyModel keyModel
}
