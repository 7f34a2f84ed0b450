/*
 * Captions an entity tree node as number, name and count unless a non-empty label is set; entity
 * 12 named Foo with count 3 gives "12 Foo (3)".
 */
package de.jalsano.adisviewer.wrappers

import de.jalsano.adis.fileprocessor.FileProcessorResultBean

import org.apache.commons.lang3.StringUtils

/**
 * Wrapper for entity level of the tree of a tab
 */
class TreeItemWrapperForEntity extends TreeItemWrapper {
    FileProcessorResultBean value // entity item
    Integer valueCount // Count of entities

    @Override
    String toString() {
        if (StringUtils.isEmpty(label)) {
            // In the Tree (Navigation) the entity number and name are displayed.
            String entityId = value?.entity?.entityNumber
            // A missing name falls back to N/A.
            String entityName = value?.entity?.getNameIfExists() ?: "N/A"

            return "${entityId} ${entityName} (${valueCount})"
        }

        return label
    }
}
