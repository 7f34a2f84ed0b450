/*
 * Builds the tree caption for a code set unless a non-empty label overrides it. The naming mode
 * and output language are read from the active configuration on every toString call, so captions
 * follow the current settings. The caption is a localized prefix, the code set code, then either
 * the identifier or the language-specific name.
 */
package de.jalsano.adisviewer.wrappers

import de.jalsano.adis.datadictionary.model.CodeSetModel
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings
import de.jalsano.adisviewer.errorhandling.MessageResolver

import org.apache.commons.lang3.StringUtils

/**
 * Wrapper for items of the tree of a tab
 */
class TreeItemWrapperForCodeSet extends TreeItemWrapper {
    CodeSetModel codeSetModel // original item

    @Override
    String toString() {
        if (StringUtils.isEmpty(label)) {
            String excelOutputNaming = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY)
            String isoLanguage = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY_OUTPUT_LANG)

            // Locale.GERMAN gives "de" and Locale.ENGLISH gives "en"; these become "deu" and "eng"
            // to key the model's language map, and any other value is used unchanged.
            String language = isoLanguage
            switch (isoLanguage) {
                case Locale.GERMAN.toString():
                    language = "deu"
                    break
                case Locale.ENGLISH.toString():
                    language = "eng"
                    break
            }

            String name = null

            // A naming mode matching neither case leaves name null.
            switch (excelOutputNaming) {
                case Settings.KeyFor_DisplayEntityItemNaming.Values.IDENTIFIER:
                    name = codeSetModel?.name ?: "N/A"
                    break
                case Settings.KeyFor_DisplayEntityItemNaming.Values.NAME:
                    // N/A is shown when there is no entry for the language or the entry has no
                    // name.
                    name = codeSetModel?.codeSetIntModelMap?.get(language)?.name ?: "N/A"
                    break
            }

            return "${MessageResolver.resolve("gui.treeMenu.treeItem.codeSetId")}: ${codeSetModel?.codeSet}, ${name}"
        }

        return label
    }
}
