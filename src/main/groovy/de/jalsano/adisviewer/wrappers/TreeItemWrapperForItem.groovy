/*
 * Captions a property tree node as its number and name unless a non-empty label is set.
 */
package de.jalsano.adisviewer.wrappers

import de.jalsano.adis.resolver.ResolvedItemBean

import org.apache.commons.lang3.StringUtils

class TreeItemWrapperForItem extends TreeItemWrapper {
    ResolvedItemBean itemBean // Property item
    Integer itemIndex // Property index within the entity

    @Override
    String toString() {
        if (StringUtils.isEmpty(label)) {
            // A missing number gives an empty id, so the caption starts with a space.
            String itemId = itemBean?.fromFile?.ddiNumber != null ? itemBean.fromFile.ddiNumber : ""
            String itemName = itemBean?.getNameIfExists() ?: "N/A"

            return "${itemId} ${itemName}"
        }

        return label

    }
}
