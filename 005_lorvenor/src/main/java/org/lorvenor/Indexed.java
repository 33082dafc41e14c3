/*
 * Exposes an integer index; the sealed clause lets only Widget implement it.
 */
package org.lorvenor;

public sealed interface Indexed permits Widget {
    int getIndex();
}
