/*
 * Declares a listener registration hook, a dispatch call that passes data to a target, and six
 * notification hooks that each take an untyped data object.
 */
package org.lorvenor;

public interface EventSink {
    void register(SinkListener listener);

    void dispatch(Object data, DispatchTarget listener);

    void onAdded(Object data);

    void onRemoved(Object data);

    void onChanged(Object data);

    void onSelected(Object data);

    void onUpdated(Object data);

    void onCleared(Object data);
}
