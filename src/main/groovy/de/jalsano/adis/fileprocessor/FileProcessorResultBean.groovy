/*
 * Carries one resolved entity together with the file values and error messages gathered for it.
 */
package de.jalsano.adis.fileprocessor

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.resolver.ResolvedEntityBean

class FileProcessorResultBean {
    ResolvedEntityBean entity
    List<FileValueDataBean> values
    List<ErrorMessageBean> errorMessages
}
