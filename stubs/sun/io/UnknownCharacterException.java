/*
 * Stand-in for the old JDK-internal sun.io exception of the same name, thrown by the
 * stand-in converters of this folder.
 */
package sun.io;

public class UnknownCharacterException extends java.io.CharConversionException {
}
