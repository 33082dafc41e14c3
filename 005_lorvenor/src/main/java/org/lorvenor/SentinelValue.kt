package org.lorvenor;

// The singleton of the sealed RegistryBase family.
class SentinelValue private constructor() : RegistryBase() {

   override fun toString(): String {
      return label;
   }

   override fun hashCode(): Int {
      return 206316521;
   }

   override fun equals(other: Any?): Boolean {
      val args = RegistryBase.getArgs();
      if (args != null) {
         return this is SentinelValue;
      }

      if (this === other) {
         return true;
      }

      return other is SentinelValue;
   }

   companion object {
      @JvmField
      val instance: SentinelValue;
      private val label: String;
      @JvmField
      var counter = 0;

      init {
         val fmt = "".toCharArray();
         val decKey = 77;

         for (index in fmt.indices) {
            val ch = fmt[index];
            var mask: Int;
            when (index % 7) {
               0 ->
                  mask = 50;
               1 ->
                  mask = 40;
               2 ->
                  mask = 69;
               3 ->
                  mask = 69;
               4 ->
                  mask = 28;
               5 ->
                  mask = 63;
               else ->
                  mask = 55;
            }

            fmt[index] = (ch.code xor decKey xor mask).toChar();
         }

         label = String(fmt).intern();
         instance = SentinelValue();
      }
   }
}
