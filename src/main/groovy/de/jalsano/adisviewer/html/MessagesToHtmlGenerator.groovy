/*
 * Renders lists of ErrorMessageBean objects as HTML page strings, one list of pages per call. Each
 * public entry point either returns a single page holding a resolved "no messages" text, or splits
 * the messages into batches of HTML_BATCH_SIZE and builds one table page per batch. Every page
 * loads the adisErrorMessages.html classpath template, puts the generated content in place of the
 * GENERATED_CONTENT token, and puts a jquery.js resource location in place of the JQUERY_SRC_PATH
 * token. Rows are numbered continuously across pages, and line and column indexes are shown
 * one-based, or as blank cells when absent.
 */
package de.jalsano.adisviewer.html

import com.google.common.collect.Lists
import com.google.common.io.Resources

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.errorhandling.ErrorMessageStatus
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.util.ClassPathHelper

import java.nio.charset.Charset

import org.apache.log4j.Logger

/**
 * This class generates html from a list of ErrorMessages
 */
class MessagesToHtmlGenerator {

    private static final Logger logger = Logger.getLogger(MessagesToHtmlGenerator.class)

    private static final String TEMPLATE_CHARSET = "UTF-8"
    /**
     * Largest number of rows on one page; it is also the offset used to continue row numbering on
     * later pages.
     */
    private static final Integer HTML_BATCH_SIZE = 1000

    /**
     * Literal tokens expected in the template text; String.replace substitutes every occurrence of
     * each.
     */
    private static final String JQUERY_SRC_PATH = "JQUERY_SRC_PATH"
    private static final String GENERATED_CONTENT = "GENERATED_CONTENT"

    /**
     * Each row cell carries one of these column classes plus a status class from
     * getCssClassForStatus.
     */
    private static final String CSS_CLASS_MESSAGE_NR = "mnr"
    private static final String CSS_CLASS_LINE_NR = "lnr"
    private static final String CSS_CLASS_COL_NR = "cnr"
    private static final String CSS_CLASS_MESSAGE_TEXT = "m"
    private static final String CSS_CLASS_MESSAGE_STATUS = "s"
    private static final String CSS_CLASS_MESSAGE_STATUS_INFO = "i"
    private static final String CSS_CLASS_MESSAGE_STATUS_FAILED = "f"

    private static final String CSS_CLASS_HEADER = "h"
    private static final String CSS_CLASS_TABLE_ROW = "row"

    /**
     * Resolved through MessageResolver into header texts; the order must match the five cells
     * written per row in createTableBody.
     */
    private static final List<String> ERROR_TABLE_MESSAGE_KEYS = ["gui.tab.errorMessages.nr",
                                                                  "gui.tab.errorMessages.lineNr",
                                                                  "gui.tab.errorMessages.columnNr",
                                                                  "gui.tab.errorMessages.status",
                                                                  "gui.tab.errorMessages.messageText"]

    private static final List<String> INFO_TABLE_MESSAGE_KEYS = ["gui.tab.infoMessages.nr",
                                                                 "gui.tab.infoMessages.lineNr",
                                                                 "gui.tab.infoMessages.columnNr",
                                                                 "gui.tab.infoMessages.status",
                                                                 "gui.tab.infoMessages.messageText"]

    /**
     * Returns one page for an empty list, otherwise ceil(size / 1000) pages, e.g. 2500 messages
     * give pages of 1000, 1000 and 500 rows.
     */
    static List<String> generateInfoHTMLPages(List<ErrorMessageBean> infoMessages) {
        List htmlPages = []

        if (infoMessages.isEmpty()) {
            htmlPages << generateEmptyHTMLPage(MessageResolver.resolve("gui.tab.infoMessages.noInfos"))
        } else {
            // If building a page throws, the exception is only logged and the pages built before
            // it are still returned, so the list can be short.
            try {
                final List batches = Lists.partition(infoMessages, HTML_BATCH_SIZE)
                batches.eachWithIndex { List<ErrorMessageBean> batch, int batchIndex ->
                    htmlPages << generateSingleHTMLPage(batch, HTML_BATCH_SIZE, batchIndex, INFO_TABLE_MESSAGE_KEYS)
                }
            } catch (Exception e) {
                logger.error(e)
            }
        }

        return htmlPages
    }

    static List<String> generateErrorHTMLPages(List<ErrorMessageBean> errorMessages) {
        List htmlPages = []

        if (errorMessages.isEmpty()) {
            htmlPages << generateEmptyHTMLPage(MessageResolver.resolve("gui.tab.errorMessages.noErrors"))
        } else {
            // Unlike the info variant, partitioning happens outside the try block, so a failure
            // here is not caught.
            final List batches = Lists.partition(errorMessages, HTML_BATCH_SIZE)

            try {
                batches.eachWithIndex { List<ErrorMessageBean> batch, int batchIndex ->
                    htmlPages << generateSingleHTMLPage(batch, HTML_BATCH_SIZE, batchIndex, ERROR_TABLE_MESSAGE_KEYS)
                }
            } catch (Exception e) {
                logger.error(e)
            }
        }

        return htmlPages
    }

    /**
     * Reads the template from the classpath anew on every call.
     */
    private static String generateEmptyHTMLPage(String content) {
        final String htmlTemplate = Resources.readLines(ClassPathHelper.loadResource("adisErrorMessages.html")
                .toURI().toURL(),
                Charset.forName(TEMPLATE_CHARSET))
                .join(System.lineSeparator())

        String htmlPage = htmlTemplate.replace(GENERATED_CONTENT, content)
        // Runs after the content is inserted, so the token is also replaced if it appears in the
        // inserted text.
        htmlPage = htmlPage.replace(JQUERY_SRC_PATH, ClassPathHelper.loadResource("jquery.js").toString())

        return htmlPage
    }

    /**
     * batchSize must equal the partition size used by the caller, or row numbers on later pages
     * will not follow on from earlier ones.
     */
    private static String generateSingleHTMLPage(final List<ErrorMessageBean> batch,
                                                 final Integer batchSize,
                                                 final Integer batchIndex,
                                                 final List<String> headerKeys) {

        final String htmlTemplate = Resources.readLines(ClassPathHelper.loadResource("adisErrorMessages.html")
                .toURI().toURL(),
                Charset.forName(TEMPLATE_CHARSET))
                .join(System.lineSeparator())

        StringBuffer buffer = new StringBuffer()
        buffer.append("<table>")
        // Header keys are resolved to display texts before being wrapped into th cells.
        buffer.append(createTableHeader(headerKeys.collect({ MessageResolver.resolve(it) })))
        buffer.append(createTableBody(batch, batchSize, batchIndex))
        buffer.append("</table>")

        String htmlPage = htmlTemplate.replace(GENERATED_CONTENT, buffer.toString())
        htmlPage = htmlPage.replace(JQUERY_SRC_PATH, ClassPathHelper.loadResource("jquery.js").toString())

        return htmlPage
    }

    private static String createTableHeader(final List<String> headers) {
        StringBuffer buffer = new StringBuffer()
        buffer.append("<tr>")
        headers.each { buffer.append(HTMLUtils.wrapIntoTAG("th", it, CSS_CLASS_HEADER)) }
        buffer.append("</tr>")
        return buffer.toString()
    }

    private static String createTableBody(final List<ErrorMessageBean> batch,
                                          final Integer batchSize,
                                          final Integer batchIndex) {
        StringBuffer buffer = new StringBuffer()

        batch.eachWithIndex { errorMessageBean, rowIndex ->
            final ErrorMessageStatus status = errorMessageBean.status

            final String cssClassForStatus = getCssClassForStatus(status)

            buffer.append("<tr class='${CSS_CLASS_TABLE_ROW}'>")
            // Global one-based row number, e.g. batchIndex 2, batchSize 1000, rowIndex 0 gives
            // 2001.
            buffer.append(HTMLUtils.wrapIntoTdTAG("${(batchIndex * batchSize + rowIndex + 1)}", CSS_CLASS_MESSAGE_NR, cssClassForStatus))
            // Indexes are stored zero-based; lineIndex 0 shows as 1, and a null index yields an
            // empty cell.
            buffer.append(HTMLUtils.wrapIntoTdTAG("${formatInteger(plus1(errorMessageBean.lineIndex))}", CSS_CLASS_LINE_NR, cssClassForStatus))
            buffer.append(HTMLUtils.wrapIntoTdTAG("${formatInteger(plus1(errorMessageBean.columnIndex))}", CSS_CLASS_COL_NR, cssClassForStatus))
            buffer.append(HTMLUtils.wrapIntoTdTAG("${errorMessageBean.status}", CSS_CLASS_MESSAGE_STATUS, cssClassForStatus))
            buffer.append(HTMLUtils.wrapIntoTdTAG("${errorMessageBean.message}", CSS_CLASS_MESSAGE_TEXT, cssClassForStatus))
            buffer.append("</tr>")
        }

        return buffer.toString()
    }

    /**
     * Picks the status class that is passed with the column class to every cell of a row.
     */
    private static String getCssClassForStatus(ErrorMessageStatus status) {
        switch (status) {
            case ErrorMessageStatus.FAILED:
                CSS_CLASS_MESSAGE_STATUS_FAILED
                break
            case ErrorMessageStatus.INFO:
                CSS_CLASS_MESSAGE_STATUS_INFO
                break
            default:
                ""
        }
    }

    /**
     * Passes null through instead of failing, so formatInteger can turn a missing index into an
     * empty string.
     */
    private static Integer plus1(final Integer number) {
        return number != null ? number + 1 : null
    }

    private static String formatInteger(Integer i) {
        return i == null ? "" : i.toString()
    }

}
