/*
 * Builds a SealedVariant view from a PresenterScope and a Frame, and exposes a text label.
 */
package org.lorvenor;

import client.Frame;

public interface Presenter {
    SealedVariant createView(PresenterScope scope, Frame frame);

    String getLabel();
}
