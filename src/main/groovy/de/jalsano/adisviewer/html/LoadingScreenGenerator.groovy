/*
 * Builds the loading-screen HTML page by reading a UTF-8 template from the class path, then
 * filling its content marker with two message divs and its image marker with the string form of an
 * image resource.
 */
package de.jalsano.adisviewer.html

import com.google.common.io.Resources

import de.jalsano.adisviewer.errorhandling.MessageResolver
import de.jalsano.adisviewer.util.ClassPathHelper

import java.nio.charset.Charset

class LoadingScreenGenerator {
    private final static String GENERATED_CONTENT = 'GENERATED_CONTENT'
    private final static String IMG_SRC = 'IMG_SRC'
    private final static String TEMPLATE_CHARSET = 'UTF-8'

    static String generateHTMLPage() {
        // The lines are joined again with the platform line separator, so the template's own line
        // endings are replaced.
        String htmlTemplate = Resources.readLines(ClassPathHelper.loadResource('adisFileContent.html').toURI().toURL(), Charset.forName(TEMPLATE_CHARSET)).join(System.lineSeparator())
        List htmlLines = []
        htmlLines << HTMLUtils.wrapIntoTAG('div', MessageResolver.resolve('gui.loadingScreen.waiting'))
        htmlLines << HTMLUtils.wrapIntoTAG('div', MessageResolver.resolve('gui.loadingScreen.content'))
        // String.replace swaps every occurrence of the marker, not only the first.
        String htmlPage = htmlTemplate.replace(GENERATED_CONTENT, htmlLines.join(''))
        htmlPage = htmlPage.replace(IMG_SRC, ClassPathHelper.loadResource('lkv.png').toString())
        return htmlPage
    }
}
