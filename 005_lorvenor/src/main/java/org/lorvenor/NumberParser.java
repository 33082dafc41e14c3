/*
 * Turns a string into a Number of type T; only the four listed parser types may implement it.
 */
package org.lorvenor;

public sealed interface NumberParser<T extends Number> permits IntegerParser, LongParser, DoubleParser, FloatParser {
    T parse(String input);
}
