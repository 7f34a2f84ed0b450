/*
 * JPA entity for the ITEM table, keyed by dataDict and item. Loading an item eagerly pulls in its
 * CodeSetModel and every ItemIntModel translation for it. The translations arrive as a map keyed
 * by language. getDataType overrides the stored data type whenever unity names a date or time
 * pattern.
 */
package de.jalsano.adis.datadictionary.model

import de.jalsano.adis.datadictionary.model.primarykeys.ItemModelId
import de.jalsano.adis.parser.tokenvalues.AdisDataType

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

@Table(name = "ITEM")
@IdClass(ItemModelId)
@Entity
class ItemModel {
	@Id
	String dataDict
	@Id
	Integer item
	/**
	 * Private with its own getter, so Groovy property access to dataType returns the derived
	 * value, not the raw column.
	 */
	private String dataType
	Integer len
	Integer resolution
	String identifier
	Integer codeSet
	String unity
	String maximum
	String minimum
	String pattern
	String workingGroup

	// Verwaltungsfelder
	@Column(name = "PROC_TIME")
	Timestamp procTime
	@Column(name = "PROC_PROGR")
	String procProgr
	/**
	 * Read-only join, because CODESET and DATADICT are written through codeSet and dataDict.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumns([
			@JoinColumn(name = "CODESET", referencedColumnName = "CODESET", updatable = false, insertable = false),
			@JoinColumn(name = "DATADICT", referencedColumnName = "DATADICT", updatable = false, insertable = false)])
	CodeSetModel codeSetModel
	/**
	 * ItemIntModel.itemModel owns this relation, so changing the map writes nothing. Keys come
	 * from ItemIntModel.language, giving one entry per language.
	 */
	@OneToMany(mappedBy = "itemModel", fetch = FetchType.EAGER)
	@MapKey(name = "language")
	Map<String, ItemIntModel> itemIntModelMap

	private static erlaubteDatumsEinheiten = ["CCYYMMDDHHMMSS", "JJJJMMTTHHMMSS", "CCYYMMDD", "JJJJMMTT", "HHMMSS"]

	/**
	 * Only an exact match after uppercasing counts. For example, unity "ccyymmdd" becomes
	 * "CCYYMMDD", which is listed, so the first DATUM symbol is returned. "CCYYMM" or a null unity
	 * falls through to the stored dataType.
	 */
	String getDataType() {
		if (erlaubteDatumsEinheiten.contains(unity?.toUpperCase())) {
			return AdisDataType.DATUM.symbols.first()
		} else {
			return dataType
		}
	}
}
