/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package telvelor.mastero.misc;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
