package org.lorvenor;

/*
 * Interface for classes that expose the client API
 */

public interface ApiProvider {
  ClientContext getApi();
}
