package org.lorvenor;

import common.Labeled;

public interface LabeledSource extends Labeled {
    @Override
    String getLabel();
}
