/*
 * Pairs a data item read from the file with its data dictionary definition and builds its display
 * label. getExtendedValue takes a label from getNameIfExists or falls back to the DDI number, then
 * appends the unit. getNameIfExists reads the naming mode and output language from
 * ActiveConfiguration on every call.
 */
package de.jalsano.adis.resolver

import de.jalsano.adis.datadictionary.model.DdeddiModel
import de.jalsano.adis.parser.filedata.FileEntityDataItemBean
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adis.viewmodel.ViewModelBean

/**
 * Extracted item (from file) with data from data dictionary.
 */
class ResolvedItemBean implements ViewModelBean {
	
	// data from file
	FileEntityDataItemBean fromFile
	
	// data from data dictionary
	DdeddiModel fromDataDictionary

	/**
	 * Choose name (if available) instead of DDI number, followed by the unit if known,
	 * for use in UserControl.
	 * @see {@link ViewModelBean#getExtendedValue()}.
	 */
	String getExtendedValue () {
		String unity = this.fromDataDictionary?.itemModel?.unity
		// For example, unit "kg" gives " (kg)". A null or empty unit adds nothing.
		unity = unity ? " (${unity})" : ""
		// fromFile is dereferenced without safe navigation, so it must be set whenever no name
		// resolves.
		String name = getNameIfExists() ?: this.fromFile.ddiNumber
		name + unity
	}
	
	String getNameIfExists () {
		String excelOutputNaming = ActiveConfiguration.instance.resolveStringForKey(
			Settings.KeyFor_DisplayEntityItemNaming.KEY
			)
		String isoLanguage = ActiveConfiguration.instance.resolveStringForKey(
			Settings.KeyFor_DisplayEntityItemNaming.KEY_OUTPUT_LANG
			)

		// align to labels used by dd
		String language = isoLanguage
		switch (isoLanguage) {
			case Locale.GERMAN.toString():
				language = 'deu'
				break
			case Locale.ENGLISH.toString():
				language = 'eng'
				break
		}

		String name = null
		// Both the identifier and the name come from the dictionary's item model, not from the
		// file. Any other mode leaves the result null.
		switch(excelOutputNaming) {
			case Settings.KeyFor_DisplayEntityItemNaming.Values.IDENTIFIER:
				name = this.fromDataDictionary?.itemModel?.identifier
				break
			case Settings.KeyFor_DisplayEntityItemNaming.Values.NAME:
				name = this.fromDataDictionary?.itemModel?.itemIntModelMap?.get(language)?.name
				break
		}
		return name
	}
}
