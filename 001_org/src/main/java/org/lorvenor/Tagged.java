package org.lorvenor;

import common.Renderable;

public interface Tagged<T extends Renderable> {
    String getLabel();

    T getItem();
}
