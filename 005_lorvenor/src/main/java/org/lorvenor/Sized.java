/*
 * Sealed size contract that only Widget may directly implement.
 */
package org.lorvenor;

public sealed interface Sized permits Widget {
   int size();
}
