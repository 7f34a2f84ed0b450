/*
 * JPA entity for the ITEM_INT table, holding the translated texts of one data dictionary item in
 * one language. The three @Id fields form a composite key, so each dataDict, item and language
 * combination has at most one row. The owning ItemModel is loaded eagerly through the same key
 * columns.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.ItemIntModelId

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

@Table(name = "ITEM_INT")
@IdClass(ItemIntModelId)
@Entity
class ItemIntModel {
	// Alle Felder für die Übersetzung
	@Id
	String dataDict
	@Id
	Integer item
	@Id
	String language
	String name
	String synonym
	String description
	String comment
	String keywords
	String workinggroup

	// Verwaltungsfelder
	@Column(name = "PROC_TIME")
	Timestamp procTime
	@Column(name = "PROC_PROGR")
	String procProgr

	/**
	 * Read-only join, because DATADICT and ITEM are already written through dataDict and item; a
	 * second writable mapping of those columns would be a duplicate column mapping.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumns([
			@JoinColumn(referencedColumnName = "DATADICT", name = "DATADICT", updatable = false, insertable = false),
			@JoinColumn(referencedColumnName = "ITEM", name = "ITEM", updatable = false, insertable = false)])
	ItemModel itemModel
}
