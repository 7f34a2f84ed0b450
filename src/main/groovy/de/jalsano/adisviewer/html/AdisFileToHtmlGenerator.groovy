/*
 * Renders the lines of an ADIS file as HTML pages. The lines are split into batches of fixed size,
 * and each batch is put into a template read from the classpath. For each line it looks up the
 * processor result whose entity line or value lines include that file-wide line index. It then
 * cuts the raw line into fixed-width tokens, each wrapped in a pre tag with a short CSS class.
 * Lines that match no result are shown whole, marked unrecognized. Batch index times batch size
 * turns page-local positions back into file-wide indices, so numbering and lookup carry on across
 * pages.
 */
package de.jalsano.adisviewer.html

import com.google.common.collect.Lists
import com.google.common.io.Resources

import de.jalsano.adis.fileprocessor.FileProcessorResultBean
import de.jalsano.adis.fileprocessor.FileProcessorResultStorage
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.parser.tokenvalues.LineStatus
import de.jalsano.adis.parser.tokenvalues.LineType
import de.jalsano.adis.resolver.ResolvedEntityBean
import de.jalsano.adis.resolver.ResolvedItemBean
import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.util.ClassPathHelper

import java.nio.charset.Charset

/**
 * <p>Title: AdisFileToHtmlGenerator</p>
 *
 * <p>Description:  Generates pretty format of ADIS file lines in HTML format.</p>
 */

class AdisFileToHtmlGenerator {
    /**
     * Charset used to decode the HTML template before the placeholders are replaced.
     */
    private static final String TEMPLATE_CHARSET = 'UTF-8'
    //CSS Classes
    private static final String CSS_CLASS_DEFINITION_HEADER_LINETYPE = 'l'
    private static final String CSS_CLASS_DEFINITION_HEADER_STATUS = 'l'
    private static final String CSS_CLASS_DEFINITION_HEADER_ENTITY_NR = 'h'
    private static final String CSS_CLASS_DEFINITION_HEADER_ITEM_ID = 'i'
    private static final String CSS_CLASS_DEFINITION_HEADER_FIELD_SIZE = 'f'
    private static final String CSS_CLASS_DEFINITION_HEADER_RESOLUTION = 'f'

    /**
     * Normal definition lines differ from header ones only in the entity number class, 'e' instead
     * of 'h'.
     */
    private static final String CSS_CLASS_NORMAL_LINETYPE = 'l'
    private static final String CSS_CLASS_NORMAL_STATUS = 'l'
    private static final String CSS_CLASS_NORMAL_ENTITY_NR = 'e'
    private static final String CSS_CLASS_NORMAL_ITEM_ID = 'i'
    private static final String CSS_CLASS_NORMAL_FIELD_SIZE = 'f'
    private static final String CSS_CLASS_NORMAL_RESOLUTION = 'f'

    /**
     * Value header and normal lines differ only in the entity number class. Odd and even values
     * both use 'v', so the alternation in value rendering gives no visible difference with these
     * values.
     */
    private static final String CSS_CLASS_VALUE_HEADER_LINETYPE = 'l'
    private static final String CSS_CLASS_VALUE_HEADER_STATUS = 'l'
    private static final String CSS_CLASS_VALUE_HEADER_ENTITY_NR = 'e'
    private static final String CSS_CLASS_VALUE_HEADER_ODD = 'v'
    private static final String CSS_CLASS_VALUE_HEADER_EVEN = 'v'

    private static final String CSS_CLASS_VALUE_NORMAL_LINETYPE = 'l'
    private static final String CSS_CLASS_VALUE_NORMAL_STATUS = 'l'
    private static final String CSS_CLASS_VALUE_NORMAL_ENTITY_NR = 'l'
    private static final String CSS_CLASS_VALUE_NORMAL_VALUE_ODD = 'v'
    private static final String CSS_CLASS_VALUE_NORMAL_VALUE_EVEN = 'v'

    /**
     * 'u' marks lines with no matching result. 's' is added to tokens meant to be selectable: the
     * definition entity number, item ids and value fields.
     */
    private static final String CSS_CLASS_LINE_UNRECOGNIZED = 'u'
    private static final String CSS_CLASS_SELECTABLE = 's'

    private static final String HTML_NEW_LINE = '<br>'

    /**
     * Literal placeholder texts that must appear in the template. Every occurrence is replaced.
     */
    private static final String JQUERY_SRC_PATH = 'JQUERY_SRC_PATH'
    private static final String GENERATED_CONTENT = 'GENERATED_CONTENT'

    /**
     * Keys are the entity's line index plus every value line index of one result. Lookups scan
     * entries with contains rather than hashing, so the key is never looked up directly. If two
     * results give equal index sets, the later one replaces the earlier.
     */
    private static HashMap<Set<Integer>, FileProcessorResultBean> generateMappingForFileProcessorResultBean(
            FileProcessorResultStorage storage) {

        HashMap mappingLineIndices = new HashMap<Set<Integer>, FileProcessorResultBean>()
        storage.results.each {FileProcessorResultBean result ->
            HashSet key = new HashSet<Integer>()
            key.add result.entity.lineIndex
            key.addAll result.values.collect {FileValueDataBean value ->
                value.lineIndex
            }

            mappingLineIndices.put key, result
        }

        return mappingLineIndices
    }

    public static List<String> generateHTMLPages(List<String> lines, FileProcessorResultStorage storage,
                                                 Integer batchSize) {
        // Consecutive sublists of batchSize, with only the last one possibly shorter. For example,
        // 250 lines with batchSize 100 give pages of 100, 100 and 50 lines. An empty list gives no
        // pages, and a batchSize below 1 makes Guava throw.
        List batches = Lists.partition(lines, batchSize)
        List htmlPages = []
        batches.eachWithIndex { List<String> batch, int batchIndex->
            htmlPages << generateSingleHTMLPage(batch, storage, batchSize, batchIndex)
        }
        return htmlPages
    }

    private static String generateSingleHTMLPage(List<String> lines, FileProcessorResultStorage storage,
                                                 Integer batchSize, Integer batchIndex) {
        // The template is read again for every page and joined with the platform line separator.
        final String htmlTemplate = Resources.readLines(ClassPathHelper.loadResource("adisFileContent.html")
                .toURI().toURL(),
                Charset.forName(TEMPLATE_CHARSET)).join(System.lineSeparator())
        List htmlLines = []
        // An empty batch shows the resolved message instead of a numbered list.
        if (lines.isEmpty()) {
            htmlLines << MessageResolver.resolve('gui.tab.errorMessages.noErrors')
        } else {
            // numbering continues across pages
            htmlLines << "<ol start='${batchIndex * batchSize + 1}'>"
            // Rebuilt for every page from the whole storage, not just this batch.
            HashMap lineIndicesMappedToFileProcessorResults = generateMappingForFileProcessorResultBean(storage)

            lines.eachWithIndex { String line, int lineIndex  ->
                Integer fileLineIndex = lineIndex + (batchIndex * batchSize)

                // Linear scan over all entries for each line. If index sets overlap, which result
                // wins depends on HashMap order. For batchIndex 2, batchSize 100 and lineIndex 5,
                // the lookup uses 205, shown as list number 206. This matches only if stored
                // indices count from zero in the same order as lines.
                Map.Entry entry = lineIndicesMappedToFileProcessorResults.find {it.getKey().contains(fileLineIndex)}
                FileProcessorResultBean resultForLineIndex = entry?.getValue()

                String htmlLine
                if (resultForLineIndex != null) {
                    htmlLine = generateHTMLForSingleLine(resultForLineIndex, fileLineIndex, line)
                } else {
                    // Lines with no result are not split into tokens.
                    htmlLine = HTMLUtils.wrapIntoPreTAG(line, CSS_CLASS_LINE_UNRECOGNIZED)
                }

                htmlLines << HTMLUtils.wrapIntoTAG('li', htmlLine)
            }
            htmlLines << "</ol>"
        }

        // Generated content is inserted before the jQuery path, which is the resource URL as a
        // string.
        String htmlPage = htmlTemplate.replace(GENERATED_CONTENT, htmlLines.join(''))
        htmlPage = htmlPage.replace(JQUERY_SRC_PATH,
                ClassPathHelper.loadResource("jquery.js").toString())
        return htmlPage
    }

    private static String generateHTMLForSingleLine(FileProcessorResultBean result, Integer lineIndex, String line) {

        // The line counts as the definition line only when its index equals the entity's line
        // index, and only then does it take the entity status. Value lines always get NORMAL from
        // here, so the HEADER branch in value rendering is not reached through this caller.
        LineStatus lineStatus = result.entity.lineIndex == lineIndex ? result.entity.status : LineStatus.NORMAL
        LineType lineType = (result.entity.lineIndex == lineIndex) ? LineType.DEFINITION : LineType.VALUE

        final StringBuffer buffer = new StringBuffer()
        switch (lineType) {
            case LineType.DEFINITION:
                buffer.append(generateHTMLForDefinitionLine(result.entity, line, lineStatus))
                break
            case LineType.VALUE:
                buffer.append(generateHTMLForValueLine(result.entity, line, lineStatus))
                break
            default:
                buffer.append(HTMLUtils.wrapIntoPreTAG(line, CSS_CLASS_LINE_UNRECOGNIZED))
        }
        return buffer.toString()
    }

    /**
     * Value line layout: one line-type character, one status character, a six-character entity
     * number, then each item's value packed back to back.
     */
    private static String generateHTMLForValueLine(ResolvedEntityBean resolvedEntity, String line,
                                                   LineStatus lineStatus) {
        final StringBuffer buffer = new StringBuffer()
        String cssClassLineType = null
        String cssClassLineStatus = null
        String cssClassEntityNr = null
        String cssClassValueOdd = null
        String cssClassValueEven = null

        // Any status other than HEADER or NORMAL leaves every class null.
        if (lineStatus == LineStatus.HEADER) {
            cssClassLineType = CSS_CLASS_VALUE_HEADER_LINETYPE
            cssClassLineStatus = CSS_CLASS_VALUE_HEADER_STATUS
            cssClassEntityNr = CSS_CLASS_VALUE_HEADER_ENTITY_NR
            cssClassValueOdd = CSS_CLASS_VALUE_HEADER_ODD
            cssClassValueEven = CSS_CLASS_VALUE_HEADER_EVEN
        } else if (lineStatus == LineStatus.NORMAL) {
            cssClassLineType = CSS_CLASS_VALUE_NORMAL_LINETYPE
            cssClassLineStatus = CSS_CLASS_VALUE_NORMAL_STATUS
            cssClassEntityNr = CSS_CLASS_VALUE_NORMAL_ENTITY_NR
            cssClassValueOdd = CSS_CLASS_VALUE_NORMAL_VALUE_ODD
            cssClassValueEven = CSS_CLASS_VALUE_NORMAL_VALUE_EVEN
        }

        // Fixed prefix columns 0, 1 and 2 to 7. A line shorter than 8 characters makes substring
        // throw StringIndexOutOfBoundsException.
        String lineTypeToken = line.substring(0, 1)
        buffer.append(HTMLUtils.wrapIntoPreTAG(lineTypeToken, cssClassLineType))

        String statusToken = line.substring(1, 2)
        buffer.append(HTMLUtils.wrapIntoPreTAG(statusToken, cssClassLineStatus))

        String entityNumberToken = line.substring(2, 8)
        buffer.append(HTMLUtils.wrapIntoPreTAG(entityNumberToken, cssClassEntityNr))

        // Values start at column 8 and follow resolvedItems order, each fieldSize wide. For
        // example, sizes 3 and 5 give [8,11) and [11,16). A line shorter than the summed sizes
        // throws. Item 0 gets the even class.
        Integer startIndex = 8
        List items = resolvedEntity.resolvedItems
        items.eachWithIndex {ResolvedItemBean item, int index ->
            String valueToken = line.substring(startIndex, startIndex + item.fromFile.fieldSize)
            String cssClass = (index % 2 == 0) ? cssClassValueEven : cssClassValueOdd
            buffer.append(HTMLUtils.wrapIntoPreTAG(valueToken, cssClass, CSS_CLASS_SELECTABLE))
            startIndex = startIndex + item.fromFile.fieldSize
        }

        return buffer.toString()
    }

    /**
     * Definition line layout: the same eight-character prefix, then one column range per item
     * declared by that item's columnStartIndex and columnEndIndex.
     */
    private static String generateHTMLForDefinitionLine(ResolvedEntityBean resolvedEntity, String line,
                                                        LineStatus lineStatus) {
        final StringBuffer buffer = new StringBuffer()
        String cssClassLineType = null
        String cssClassStatus = null
        String cssClassEntityNr = null
        String cssClassItemId = null
        String cssClassFieldSize = null
        String cssClassResolution = null

        if (lineStatus == LineStatus.HEADER) {
            cssClassLineType = CSS_CLASS_DEFINITION_HEADER_LINETYPE
            cssClassStatus = CSS_CLASS_DEFINITION_HEADER_STATUS
            cssClassEntityNr = CSS_CLASS_DEFINITION_HEADER_ENTITY_NR
            cssClassItemId = CSS_CLASS_DEFINITION_HEADER_ITEM_ID
            cssClassFieldSize = CSS_CLASS_DEFINITION_HEADER_FIELD_SIZE
            cssClassResolution =  CSS_CLASS_DEFINITION_HEADER_RESOLUTION
        } else if (lineStatus == LineStatus.NORMAL) {
            cssClassLineType = CSS_CLASS_NORMAL_LINETYPE
            cssClassStatus = CSS_CLASS_NORMAL_STATUS
            cssClassEntityNr = CSS_CLASS_NORMAL_ENTITY_NR
            cssClassItemId = CSS_CLASS_NORMAL_ITEM_ID
            cssClassFieldSize = CSS_CLASS_NORMAL_FIELD_SIZE
            cssClassResolution =  CSS_CLASS_NORMAL_RESOLUTION
        }

        String lineTypeToken = line.substring(0, 1)
        buffer.append(HTMLUtils.wrapIntoPreTAG(lineTypeToken, cssClassLineType))

        String statusToken = line.substring(1, 2)
        buffer.append(HTMLUtils.wrapIntoPreTAG(statusToken, cssClassStatus))

        String entityNumberToken = line.substring(2, 8)
        buffer.append(HTMLUtils.wrapIntoPreTAG(entityNumberToken, cssClassEntityNr, CSS_CLASS_SELECTABLE))

        // Groovy's List.sort with a closure sorts the list in place. After a definition line is
        // rendered, resolvedItems stays in itemIndex order, and later value lines for this entity
        // cut their fields in that order.
        resolvedEntity.resolvedItems.sort{it.fromFile.itemIndex}.eachWithIndex { ResolvedItemBean item , int index ->
            String itemToken = line.substring(item.fromFile.columnStartIndex, item.fromFile.columnEndIndex- 3)

            // Within each item's range [start, end), all but the last three characters form the
            // item id, the next two the field size, and the last one the resolution. For example,
            // start 8 and end 17 give id [8,14), size [14,16) and resolution [16,17).
            buffer.append(HTMLUtils.wrapIntoPreTAG(itemToken, cssClassItemId, CSS_CLASS_SELECTABLE))

            String fieldSizeToken = line.substring(item.fromFile.columnEndIndex - 3, item.fromFile.columnEndIndex- 1)
            buffer.append(HTMLUtils.wrapIntoPreTAG(fieldSizeToken, cssClassFieldSize))

            String resolutionToken = line.substring(item.fromFile.columnEndIndex- 1, item.fromFile.columnEndIndex)
            buffer.append(HTMLUtils.wrapIntoPreTAG(resolutionToken, cssClassResolution))

        }

        return buffer.toString()
    }
}
