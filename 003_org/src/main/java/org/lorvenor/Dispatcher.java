package org.lorvenor;

public interface Dispatcher {

  boolean accepts(ClientContext scriptState);

  void dispatch(ClientContext scriptState);
}
