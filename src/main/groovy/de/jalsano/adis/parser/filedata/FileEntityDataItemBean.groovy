/*
 * Describes where one item of a structure-file entity sits, by line, column and field position,
 * along with its data dictionary index, resolution and size.
 */
package de.jalsano.adis.parser.filedata

class FileEntityDataItemBean {

	/**
	 * line index, starting with 0
	 */
	Integer itemIndex

	/**
	 * column index, starting with 1
	 */
	Integer columnStartIndex
	Integer columnEndIndex

	/**
	 * character/position index, starting with 1.
	 * 
	 * In contrast to the character position, this is just a reference number which
	 * does not consider the length of the line.
	 */
	Integer fieldStartIndex
	/**
	 * The field range, not the column range, is what FileValueDataItemBean reports as its column
	 * indices.
	 */
	Integer fieldEndIndex

	/**
	 * data dictionary index
	 */
	Integer ddiNumber

	/**
	 * measured in dpi
	 */
	Integer resolution

	/**
	 * measured in mm
	 */
	Integer fieldSize
}
