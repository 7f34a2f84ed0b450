/*
 * Pairs one parsed value with its item definition so it can be shown as a ViewModelBean, taking
 * the display text from the value and the position from the definition.
 */
package de.jalsano.adis.parser.filedata

import de.jalsano.adis.viewmodel.ViewModelBean

class FileValueDataItemBean<T> implements ViewModelBean {
	private static final String NOT_AVAILABLE = "N/A"

	/**
	 * line number within this entity/object
	 */
	Integer itemIndex

	FileEntityDataItemBean fileEntityDataItemBean

	T value

	@Override
	String getExtendedValue() {
		// A null value yields null here, and Groovy treats an empty string as false too, so both
		// display as N/A.
		getNameIfExists() ?: NOT_AVAILABLE
	}

	@Override
	String getNameIfExists() {
		value?.toString()
	}

	Integer getColumnStartIndex() {
		// fileEntityDataItemBean must be set before this is called, or the call throws a
		// NullPointerException.
		fileEntityDataItemBean.getFieldStartIndex()
	}

	Integer getColumnEndIndex() {
		fileEntityDataItemBean.getFieldEndIndex()
	}
}
