package io.drarino.tokui.util;

public class AngleUtils
{
    private static final double TWO_PI = 2.0 * Math.PI;

    /**
     * @return Angle in range [-Pi, Pi)
     */
    public static double normalizeRadians(double a)
    {
        // Half-open range, so +Pi maps to -Pi. Example: a = 4.0 gives floor((4 + Pi) / 2Pi) = 1,
        // so the result is 4 - 2Pi ≈ -2.283.
        return a - TWO_PI * Math.floor((a + Math.PI) / TWO_PI );
    }

    /**
     * @return Positive angle in range [0.0, 2 * Pi)
     */
    public static double normalizeRadiansPositive(double a)
    {
        // Example: -2.283 is below zero, so 2Pi is added, giving 4.0.
        a = normalizeRadians(a);

        if (a < 0.0) {
            a += TWO_PI;
        }

        return a;
    }
}
