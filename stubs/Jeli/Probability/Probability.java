// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Probability;

/**
 * Settings shared by the distributions. When portable, a distribution whose seed is never set
 * starts from a fixed seed, so it gives the same sequence on every run and machine; otherwise it
 * starts from the clock. setPrivateSeed always fixes the sequence.
 */
public class Probability {
  private static boolean portable = false;

  public static void setPortable(boolean f) {
    portable = f;
  }

  static boolean getPortable() {
    return portable;
  }
}
