/*
 * Exposes a fixed set of private int constants, each through its own static getter, plus a mutable
 * counter and a companion instance. The numbers come in small groups out of numeric order, skip
 * some values such as 27, and include a separate run from 1001 to 1007. Because the constants are
 * private, other classes can read them only by calling the getters. Changing a value here and
 * recompiling only this class therefore changes what callers see.
 */
package org.lorvenor;

public final class StatusCodes {
   /**
    * Public, static and not final, so any class can change it and every class sees the same value;
    * it starts at 0.
    */
   public static int tally;
   /**
    * Created when the class loads with a null argument, which the companion's constructor ignores;
    * the companion has no fields, so this instance carries no state.
    */
   public static final StatusCodesCompanion Companion = new StatusCodesCompanion(null);
   /**
    * Each constant is a compile-time value, so the compiler puts the literal directly into the
    * getter that returns it.
    */
   private static final int value1 = 1;
   private static final int value2 = 2;
   private static final int value3 = 3;
   private static final int value4 = 4;
   private static final int value5 = 5;
   private static final int value6 = 6;
   /**
    * The first of the values above 1000; they are mixed in among the small ones in the listing
    * rather than placed at its end.
    */
   private static final int value1001 = 1001;
   private static final int value1002 = 1002;
   private static final int value7 = 7;
   private static final int value8 = 8;
   private static final int value9 = 9;
   private static final int value10 = 10;
   private static final int value11 = 11;
   private static final int value12 = 12;
   private static final int value13 = 13;
   private static final int value1003 = 1003;
   private static final int value14 = 14;
   private static final int value15 = 15;
   /**
    * 44 to 51 are declared before 16 to 26, so declaration order does not follow numeric order.
    */
   private static final int value44 = 44;
   private static final int value45 = 45;
   private static final int value46 = 46;
   private static final int value47 = 47;
   private static final int value48 = 48;
   private static final int value49 = 49;
   private static final int value50 = 50;
   private static final int value51 = 51;
   private static final int value16 = 16;
   private static final int value17 = 17;
   private static final int value18 = 18;
   private static final int value19 = 19;
   private static final int value20 = 20;
   private static final int value21 = 21;
   private static final int value22 = 22;
   private static final int value1004 = 1004;
   private static final int value23 = 23;
   private static final int value24 = 24;
   private static final int value25 = 25;
   private static final int value26 = 26;
   /**
    * 26 is followed directly by 28; no constant holds 27.
    */
   private static final int value28 = 28;
   private static final int value29 = 29;
   private static final int value30 = 30;
   private static final int value31 = 31;
   private static final int value32 = 32;
   private static final int value33 = 33;
   private static final int value34 = 34;
   private static final int value35 = 35;
   private static final int value36 = 36;
   private static final int value37 = 37;
   private static final int value38 = 38;
   private static final int value39 = 39;
   private static final int value40 = 40;
   private static final int value41 = 41;
   private static final int value42 = 42;
   private static final int value43 = 43;
   private static final int value1005 = 1005;
   /**
    * 57 and 58 follow 1005 in the listing; no constant holds 52 to 56.
    */
   private static final int value57 = 57;
   private static final int value58 = 58;
   /**
    * 1007 is declared before 1006, and their getters keep that order.
    */
   private static final int value1007 = 1007;
   private static final int value1006 = 1006;

   /**
    * Every getter here is static, takes no arguments and returns the constant with the same number
    * in its name; none of them touches tally or Companion.
    */
   public static final int getValue1() {
      return value1;
   }

   public static final int getValue2() {
      return value2;
   }

   public static final int getValue3() {
      return value3;
   }

   public static final int getValue4() {
      return value4;
   }

   public static final int getValue5() {
      return value5;
   }

   public static final int getValue6() {
      return value6;
   }

   public static final int getValue1001() {
      return value1001;
   }

   public static final int getValue1002() {
      return value1002;
   }

   public static final int getValue7() {
      return value7;
   }

   public static final int getValue8() {
      return value8;
   }

   public static final int getValue9() {
      return value9;
   }

   public static final int getValue10() {
      return value10;
   }

   public static final int getValue11() {
      return value11;
   }

   public static final int getValue12() {
      return value12;
   }

   public static final int getValue13() {
      return value13;
   }

   public static final int getValue1003() {
      return value1003;
   }

   public static final int getValue14() {
      return value14;
   }

   public static final int getValue15() {
      return value15;
   }

   public static final int getValue44() {
      return value44;
   }

   public static final int getValue45() {
      return value45;
   }

   public static final int getValue46() {
      return value46;
   }

   public static final int getValue47() {
      return value47;
   }

   public static final int getValue48() {
      return value48;
   }

   public static final int getValue49() {
      return value49;
   }

   public static final int getValue50() {
      return value50;
   }

   public static final int getValue51() {
      return value51;
   }

   public static final int getValue16() {
      return value16;
   }

   public static final int getValue17() {
      return value17;
   }

   public static final int getValue18() {
      return value18;
   }

   public static final int getValue19() {
      return value19;
   }

   public static final int getValue20() {
      return value20;
   }

   public static final int getValue21() {
      return value21;
   }

   public static final int getValue22() {
      return value22;
   }

   public static final int getValue1004() {
      return value1004;
   }

   public static final int getValue23() {
      return value23;
   }

   public static final int getValue24() {
      return value24;
   }

   public static final int getValue25() {
      return value25;
   }

   public static final int getValue26() {
      return value26;
   }

   /**
    * Follows getValue26 directly, matching the missing 27 among the fields.
    */
   public static final int getValue28() {
      return value28;
   }

   public static final int getValue29() {
      return value29;
   }

   public static final int getValue30() {
      return value30;
   }

   public static final int getValue31() {
      return value31;
   }

   public static final int getValue32() {
      return value32;
   }

   public static final int getValue33() {
      return value33;
   }

   public static final int getValue34() {
      return value34;
   }

   public static final int getValue35() {
      return value35;
   }

   public static final int getValue36() {
      return value36;
   }

   public static final int getValue37() {
      return value37;
   }

   public static final int getValue38() {
      return value38;
   }

   public static final int getValue39() {
      return value39;
   }

   public static final int getValue40() {
      return value40;
   }

   public static final int getValue41() {
      return value41;
   }

   public static final int getValue42() {
      return value42;
   }

   public static final int getValue43() {
      return value43;
   }

   /**
    * Returns 1005, even though its neighbours in the listing return 43 and 57.
    */
   public static final int getValue1005() {
      return value1005;
   }

   public static final int getValue57() {
      return value57;
   }

   public static final int getValue58() {
      return value58;
   }

   public static final int getValue1007() {
      return value1007;
   }

   /**
    * The last getter. Like the others, its result cannot change at run time, because the field is
    * final and set from a literal.
    */
   public static final int getValue1006() {
      return value1006;
   }

   /** The companion's class. */
   public static final class StatusCodesCompanion { StatusCodesCompanion(Object marker) { } }
}
