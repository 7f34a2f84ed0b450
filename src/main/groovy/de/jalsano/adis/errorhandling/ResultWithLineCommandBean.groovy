/*
 * Extends the result bean with the line command the result belongs to.
 */
package de.jalsano.adis.errorhandling

import de.jalsano.adis.fileprocessor.LineCommand

class ResultWithLineCommandBean<T> extends SimpleResultBean<T> {

    LineCommand lineCommand

}
