/*
 * Declares the operations of a nameable component that can be opened, closed, flushed and
 * positioned to a long address.
 */
package org.lorvenor;

public interface Controller {
    void open();

    void close();

    void flush();

    boolean isOpen();
    boolean isReady();

    String getName();
    void seek(long address);
}
