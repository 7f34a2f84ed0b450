/*
 * Holds one entity line parsed from the data sheet, linked to its data dictionary model and its
 * resolved items, and supplies the label shown for it in the view model. getExtendedValue asks
 * getNameIfExists for a label and falls back to the entity number. getNameIfExists reads the
 * naming mode and output language from ActiveConfiguration on every call. getItemIndexOf searches
 * resolvedItems for a DDI number.
 */
package de.jalsano.adis.resolver

import de.jalsano.adis.datadictionary.model.EntityModel
import de.jalsano.adis.parser.tokenvalues.LineStatus
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adis.viewmodel.ViewModelBean

import org.apache.log4j.Logger

/**
 * A link between parsed data and data dictionary.
 */
class ResolvedEntityBean implements ViewModelBean {
	private static final Logger logger = Logger.getLogger(this)

	//data from data sheet
	Integer lineIndex
	Integer entityNumber
	String dataDict
	LineStatus status
	Integer entity
	String identifier
	String workingGroup
	
	// data from data dictionary
	EntityModel entityModel
	List<ResolvedItemBean> resolvedItems
	
	/**
	 * @return the index in the file of the item
	 * <code>ddiNumber</code> or <code>null</code> if unknown.
	 */
	Integer getItemIndexOf(Integer ddiNumber) {
		// Only the first match counts. The result is null when resolvedItems is null, when no item
		// has the DDI number, or when the match lacks file data.
		return resolvedItems?.find{it?.fromFile?.ddiNumber == ddiNumber}?.fromFile?.itemIndex
	}

	/**
	 * Choose name (if available) instead of entity number for use in UserControl.
	 * @see {@link ViewModelBean#getExtendedValue()}.
	 */
	String getExtendedValue() {
		// The Elvis operator also falls back when the resolved name is an empty string.
		getNameIfExists() ?: entityNumber
	}
	
	String getNameIfExists() {
		String excelOutputNaming = ActiveConfiguration.instance.resolveStringForKey(
			Settings.KeyFor_DisplayEntityItemNaming.KEY
			)
		String isoLanguage = ActiveConfiguration.instance.resolveStringForKey(
			Settings.KeyFor_DisplayEntityItemNaming.KEY_OUTPUT_LANG
			)

		// align to labels used by dd
		String language = isoLanguage
		// Only German and English are mapped to the dictionary's three-letter keys. Any other
		// value, such as "fr", is used unchanged as the map key.
		switch (isoLanguage) {
			case Locale.GERMAN.toString():
				language = 'deu'
				break
			case Locale.ENGLISH.toString():
				language = 'eng'
				break
		}

		String viewValue = null
		// A null or unrecognised naming mode leaves viewValue null, so callers fall back to the
		// number.
		switch(excelOutputNaming) {
			case Settings.KeyFor_DisplayEntityItemNaming.Values.IDENTIFIER:
				viewValue = this.identifier
				break
			case Settings.KeyFor_DisplayEntityItemNaming.Values.NAME:
				viewValue = this.entityModel?.entityIntModelMap?.get(language)?.name
				break
		}

		return viewValue
	}
	
}
