/*
 * Holds one data-file record: its line position, its line status and its parsed value items.
 */
package de.jalsano.adis.parser.filedata

import de.jalsano.adis.parser.tokenvalues.LineStatus

/**
 * Wrapper for the data of a single record (object entry in the data file)
 */
class FileValueDataBean {
	LineStatus status

	Integer lineIndex

	/**
	 * The actual data from value items
	 */
	List<FileValueDataItemBean> valueItems
}
