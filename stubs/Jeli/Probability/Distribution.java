// Stands in for the maker's Jeli library: a small working replacement written from the project's callers.
package Jeli.Probability;

import java.util.Random;

/**
 * Random numbers of one distribution. Only type 3, uniform in [a, b), is used here, so the type
 * is not looked at.
 * The generator is java.util.Random, whose algorithm is fixed, so one seed always gives one sequence.
 */
public class Distribution {
  private double a, b;
  private Random rand;

  public Distribution(int type, double a, double b) {
    this.a = a;
    this.b = b;
    if (Probability.getPortable()) {
      rand = new Random(0);
    } else {
      rand = new Random();
    }
  }

  // seed the generator: the same seed always gives the same sequence
  public void setPrivateSeed(double seed) {
    rand = new Random(Double.doubleToLongBits(seed));
  }

  // the next number of the distribution
  public double next() {
    return a + (b - a) * rand.nextDouble();
  }
}
