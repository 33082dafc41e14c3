package org.lorvenor;

/** Entry point that prints the name of a looked-up entry. */
public final class Launcher2 {
   public static final void printLookup() {
      EntryTable table = new EntryTable();
      Entry entry = table.get(5857);
      // Without an entry, println prints the text "null".
      String label = entry != null ? entry.getName() : null;
      System.out.println(label);
   }

   public static void main(String[] args) {
      printLookup();
   }
}
