/*
 * Single-method contract that builds a Component from a name and ResourceOptions.
 */
package org.lorvenor;

import org.lorvenor.Component;

public interface ResourceFactory {
    Component create(String name, ResourceOptions options);
}
