/*
 * Captions a key tree node as the key value followed by either its identifier or its
 * language-specific name. The choice is read from the active configuration on every call, and a
 * non-empty label takes precedence.
 */
package de.jalsano.adisviewer.wrappers

import de.jalsano.adis.datadictionary.model.KeyModel
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings

import org.apache.commons.lang3.StringUtils

/**
 * Wrapper for items of the tree of a tab
 */
class TreeItemWrapperForKey extends TreeItemWrapper {
    KeyModel keyModel // original item

    @Override
    String toString() {
        if (StringUtils.isEmpty(label)) {
            String excelOutputNaming = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY)
            String isoLanguage = ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DisplayEntityItemNaming.KEY_OUTPUT_LANG)

            // "de" and "en" become "deu" and "eng" to key the model's language map; other
            // languages pass through unchanged.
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

            switch (excelOutputNaming) {
                case Settings.KeyFor_DisplayEntityItemNaming.Values.IDENTIFIER:
                    name = keyModel?.name ?: "N/A"
                    break
                case Settings.KeyFor_DisplayEntityItemNaming.Values.NAME:
                    // N/A is shown if the map has no entry for the language or the entry has no
                    // name.
                    name = keyModel?.keyIntModelMap?.get(language)?.name ?: "N/A"
                    break
            }

            return "${keyModel?.key} ${name}"
        }

        return label
    }
}
