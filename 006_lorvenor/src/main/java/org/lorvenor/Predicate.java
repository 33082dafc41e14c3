package org.lorvenor;

/**
 * Minimal predicate abstraction over a ClassPool.
 */
public interface Predicate {
    /**
     * Evaluates a condition against the pool.
     */
    boolean test(ClassPool pool);
}
