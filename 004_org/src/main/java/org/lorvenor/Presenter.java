package org.lorvenor;

import com.github.cliftonlabs.json_simple.JsonObject;

public interface Presenter {
    /**
     * Builds the view for the given request inside the supplied scope.
     */
    SealedVariant createView(PresenterScope scope, JsonObject request);

    String getLabel();
}
