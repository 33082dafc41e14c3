package org.lorvenor;

public final class SentinelValue extends RegistryBase {
   public static final SentinelValue instance;
   private static final String label;
   public static int counter;

   private SentinelValue() {
      super(null);
   }

   public String toString() {
      return label;
   }

   public int hashCode() {
      return 206316521;
   }

   public boolean equals(Object other) {
      String[] args = RegistryBase.getArgs();
      if (args != null) {
         return this instanceof SentinelValue;
      }

      if (this == other) {
         return true;
      }

      return other instanceof SentinelValue;
   }

   static {
      char[] fmt = "".toCharArray();
      short decKey = 77;

      for(int index = 0; index < fmt.length; ++index) {
         char ch = fmt[index];
         byte mask;
         switch (index % 7) {
            case 0:
               mask = 50;
               break;
            case 1:
               mask = 40;
               break;
            case 2:
               mask = 69;
               break;
            case 3:
               mask = 69;
               break;
            case 4:
               mask = 28;
               break;
            case 5:
               mask = 63;
               break;
            default:
               mask = 55;
         }

         fmt[index] = (char)(ch ^ decKey ^ mask);
      }

      label = new String(fmt).intern();
      instance = new SentinelValue();
   }
}
