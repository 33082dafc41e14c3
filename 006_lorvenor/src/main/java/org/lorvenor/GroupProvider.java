/*
 * Exposes annotation groups, each group being a list of annotations.
 */
package org.lorvenor;

import java.util.List;

import org.Annotation;

/**
 * Holds annotation groups.
 */
public interface GroupProvider {
    List<List<Annotation>> getGroups();
}
