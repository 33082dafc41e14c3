/*
 * Declares a final class with no members, so it carries no state.
 */
package org.lorvenor;

public final class EmptyMemberHolder {

}
