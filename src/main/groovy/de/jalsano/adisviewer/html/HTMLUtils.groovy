/*
 * Builds HTML markup as plain strings, where the pre and td helpers pass everything to the general
 * wrapper, which adds an optional class attribute.
 */
package de.jalsano.adisviewer.html

class HTMLUtils {
    static String wrapIntoPreTAG(String content, String... classNames) {
        wrapIntoTAG('pre', content, classNames)
    }

    static String wrapIntoTAG(String tagName, String content, String... classNames) {
        if (classNames == null || classNames.toList().isEmpty())
            return "<" + tagName + ">" + content + "</" + tagName + ">"
        "<" + tagName + " class='" + classNames.join(' ') + "'>" + content + "</" + tagName + ">"
    }

    static String wrapIntoTdTAG(String content, String... classNames) {
        wrapIntoTAG('td', content, classNames)
    }
}
