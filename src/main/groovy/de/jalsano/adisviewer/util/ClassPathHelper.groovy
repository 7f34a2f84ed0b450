/*
 * Finds classpath resources through the current thread's context class loader, as a stream or a
 * URL.
 */
package de.jalsano.adisviewer.util

class ClassPathHelper {

    static InputStream loadResourceAsStream(String url) {
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(url)
    }

    static URL loadResource(String url) {
        return Thread.currentThread().getContextClassLoader().getResource(url)
    }
}
