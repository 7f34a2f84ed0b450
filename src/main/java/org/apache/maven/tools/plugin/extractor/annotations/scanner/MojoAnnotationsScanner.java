package org.apache.maven.tools.plugin.extractor.annotations.scanner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Execute;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.tools.plugin.extractor.ExtractionException;

/**
 * Scans a set of classes for mojo annotations.
 * 
 */
public interface MojoAnnotationsScanner
{

    /**
     * Holds the fully qualified name of this interface, for lookups by role name.
     */
    String ROLE = MojoAnnotationsScanner.class.getName();

    /**
     * Held as fully qualified class names rather than Class objects.
     */
    List<String> CLASS_LEVEL_ANNOTATIONS =
        Arrays.asList( Mojo.class.getName(), Execute.class.getName() );

    /**
     * Field-level counterparts to the class-level names above, also held as fully qualified names.
     */
    List<String> FIELD_LEVEL_ANNOTATIONS =
        Arrays.asList( Parameter.class.getName(), Component.class.getName() );

    /**
     * Scans the specified set of classes for mojo annotations.
     * 
     * @param request The scan request giving the classes to scan, must not be <code>null</code>.
     * @return The set of scanned mojo annotated class, indexed by fully qualified class name, never {@code null}.
     * @throws ExtractionException If a class could not be processed.
     */
    Map<String, MojoAnnotatedClass> scan( MojoAnnotationsScannerRequest request )
        throws ExtractionException;

}
