/*
 * Splits a list of Annotation items into a list of groups.
 */
package org.lorvenor;

import java.util.List;

import org.Annotation;

public interface Grouper {
    List<List<Annotation>> group(List<? extends Annotation> items);
}
