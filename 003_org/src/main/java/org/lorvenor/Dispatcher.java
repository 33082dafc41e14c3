package org.lorvenor;

public interface Dispatcher {

  boolean accepts(ScriptState scriptState);

  void dispatch(ScriptState scriptState);
}
