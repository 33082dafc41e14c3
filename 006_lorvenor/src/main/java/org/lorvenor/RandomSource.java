package org.lorvenor;

import java.util.Random;

/**
 * Singleton RNG helper with access to several common random-number needs.
 */
public final class RandomSource {
    public static final RandomSource INSTANCE = new RandomSource();
    public static int counter;

    /** Private constructor to enforce singleton usage. */
    private RandomSource() {
    }

    /**
     * Returns an integer drawn from a gaussian distribution with the provided mean and deviation.
     * Truncates the gaussian sample to an integer.
     */
    public final int gaussianInt(int mean, int deviation) {
        // Each call builds a new unseeded Random, so calls never share a sequence and results
        // cannot be replayed.
        Random random = new Random();
        double sample = random.nextGaussian() * deviation + mean;
        // The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
        return (int) sample;
    }

    /**
     * Returns a double from a gaussian distribution with the provided mean and deviation.
     * Unlike the integer method no truncation is applied.
     */
    public final double gaussianDouble(double mean, double deviation) {
        Random random = new Random();
        return random.nextGaussian() * deviation + mean;
    }

    /**
     * Generates a gaussian-distributed integer bounded between `min` and `max` inclusive.
     *
     * If the sampled value falls outside the inclusive range it is resampled until
     * it lies within the allowed bounds.
     */
    public final int gaussianBounded(int min, int max, int mean, int deviation) {
        // One sample is drawn before the loop. If min is greater than max, no value passes and the
        // loop never ends.
        int candidate = gaussianInt(mean, deviation);
        do {
            if (candidate < min || candidate > max) {
                candidate = gaussianInt(mean, deviation);
                continue;
            }
            return candidate;
        } while (true);
    }

    /**
     * Returns an integer drawn uniformly between `origin` (inclusive) and `bound` (exclusive).
     */
    public final int nextInt(int origin, int bound) {
        Random rnd = new Random();
        // Random.nextInt(origin, bound) throws IllegalArgumentException unless origin is less than
        // bound.
        return rnd.nextInt(origin, bound);
    }

    /**
     * Computes a random double between the two provided values by scaling a uniform random double.
     */
    public final double nextDouble(double min, double max) {
        Random rnd = new Random();
        // With min 2 and max 5, a uniform 0.5 gives 2 + 3 * 0.5 = 3.5. Results fall in [min, max)
        // when min is less than max.
        double scale = max - min;
        return min + scale * rnd.nextDouble();
    }
}
