/*
 * Subclasses the library FileProvider without adding any behavior of its own.
 */
package app.website.addquick.blurandmosaic;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
