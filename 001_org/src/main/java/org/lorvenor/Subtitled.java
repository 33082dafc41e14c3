package org.lorvenor;

import common.Renderable;

public interface Subtitled extends Renderable {
    @Override
    String getSubtitle();
}
