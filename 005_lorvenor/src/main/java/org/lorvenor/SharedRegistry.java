/*
 * Process-wide objects created when the class loads: an insertion-ordered, duplicate-free set of
 * Integer ids, handed out as the same mutable instance each time, and one RegistryHandle.
 */
package org.lorvenor;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SharedRegistry {
   private static final Set<Integer> registeredIds = new LinkedHashSet<>();
   private static final RegistryHandle registry = new RegistryHandle();

   public static final Set<Integer> getRegisteredIds() {
      return registeredIds;
   }

   public static final RegistryHandle getRegistry() {
      return registry;
   }
}
