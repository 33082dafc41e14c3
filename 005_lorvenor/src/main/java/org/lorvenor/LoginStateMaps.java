/*
 * Builds two lookup tables once, when the class loads. Each table is indexed by enum ordinal and
 * gives a fixed case number for switch statements. LoginState constants get 1 to 4 and LoginResult
 * constants get 1 to 29, in the order listed, and every ordinal that is not assigned reads 0. The
 * numbers are written through ordinal() at run time. Reordering either enum therefore moves which
 * slot holds a number, but does not change the number a constant maps to.
 */
package org.lorvenor;

// Switch lookup tables for LoginState and LoginResult ordinals
public final class LoginStateMaps {
   public static final int[] loginStateOrdinals;
   public static final int[] loginResultOrdinals;

   static {
      // Sized by values().length so every ordinal has a slot, including constants this block does
      // not list.
      int[] ordinals = new int[LoginState.values().length];

      // Each assignment has its own try. If a constant is missing at run time, the
      // NoSuchFieldError is caught, only that slot stays 0, and the later assignments still run.
      try {
         ordinals[LoginState.LoginScreen.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginState.WelcomeScreen.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginState.Ingame.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginState.Unknown.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }

      // The first table is published before the local variable points to a fresh array, so filling
      // the LoginResult table cannot overwrite it.
      loginStateOrdinals = ordinals;
      ordinals = new int[LoginResult.values().length];

      // Numbering restarts at 1 here, so case 1 of this table and case 1 of the LoginState table
      // are unrelated.
      try {
         ordinals[LoginResult.ENTER.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.FRESH_START_WORLD.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.FRESH_START_PLAYER.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.BETA_WORLD.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.ALREADY_LOGGED_IN.ordinal()] = 5;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.AUTHENTICATOR.ordinal()] = 6;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.DISCONNECTED.ordinal()] = 7;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.LOCKED.ordinal()] = 8;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.BANNED.ordinal()] = 9;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.CONNECTING.ordinal()] = 10;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.INVALID_SKILL_TOTAL.ordinal()] = 11;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.INVALID.ordinal()] = 12;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.TOO_MANY_ATTEMPTS.ordinal()] = 13;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.JAGEX_ACCOUNT_FAILED.ordinal()] = 14;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.LOGIN_LIMIT_EXCEEDED.ordinal()] = 15;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.STANDING_IN_MEMBERS.ordinal()] = 16;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.NOT_MEMBER.ordinal()] = 17;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.PVP_WORLD.ordinal()] = 18;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.UPDATED.ordinal()] = 19;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.UPDATE_IN_PROGRESS.ordinal()] = 20;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.NO_REPLY.ordinal()] = 21;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.SERVER_OFFLINE.ordinal()] = 22;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.BOT_BUSTING_WORLD.ordinal()] = 23;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.WORLD_FULL.ordinal()] = 24;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.PLAY_NOW.ordinal()] = 25;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.SET_DATE_OF_BIRTH.ordinal()] = 26;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.ACCEPT_DOCUMENTS_PROMPT.ordinal()] = 27;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[LoginResult.ERROR_CONNECTING.ordinal()] = 28;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         // For example, a TIMED_OUT result looks up 29. A LoginResult constant that is not listed
         // here looks up 0, which matches none of the numbers 1 to 29.
         ordinals[LoginResult.TIMED_OUT.ordinal()] = 29;
      } catch (NoSuchFieldError ignored) {
      }

      loginResultOrdinals = ordinals;
   }
}
