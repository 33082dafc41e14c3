package org.lorvenor;

import core.Labelled;

public interface Labeled extends Labelled {

  @Override
  String getLabel();

}
