/*
 * Holds one entity definition from the structure file: where it sits, how often its values repeat,
 * which data dictionary entry it refers to, its line status and the item definitions for its
 * fields.
 */
package de.jalsano.adis.parser.filedata

import de.jalsano.adis.parser.tokenvalues.LineStatus

/**
 * Bean to encapsulate all information of a single FileEntity in the structure file.
 */
class FileEntityDataBean {
	/**
	 * The line index on the structure file, starting with 0
	 */
	Integer lineIndex

	/**
	 * The number of objects of this entity, repetition of values
	 */
	Integer entityNumber

	/**
	 * Reference to the data dictionary

	 * e.g. TAB1
	 */
	String dataDict

	LineStatus status

	/**
	 * All items belonging to this entity
	 */
	List<FileEntityDataItemBean> itemDataList
}
