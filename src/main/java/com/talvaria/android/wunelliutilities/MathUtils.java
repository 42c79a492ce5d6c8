/*
 * Small numeric helpers for rounding to strings or to a set number of decimals, checked
 * long-to-int narrowing, random integers, and rounding down to a power of two. None of them keeps
 * state.
 */
package com.talvaria.android.wunelliutilities;

import java.util.Random;

public class MathUtils {

    public static String RoundDouble(double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * Scales by 10^precision, rounds, and scales back. For example, 3.14159 with precision 2
     * becomes 314.159, rounds to 314, and then becomes 3.14.
     */
    public static double RoundDouble(double value, int precision) {
        double rounder = Math.round(Math.pow(10.0, precision));
        return Math.round((value * rounder)) / rounder;
    }

    public static String RoundDoubleThreshold(double value, double threshold, int precision) {
        if (value >= threshold)
            return Long.toString(Math.round(value));
        else
            return Double.toString(RoundDouble(value, precision));
    }


    public static int DoubleToInt(double value) {
        return (int) Math.round(value);
    }


    public static int LongToInt(long value) {
        int result = (int) value;
        if (result != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return result;
    }


    public static int GetRandomInteger(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive: nextInt(max - min + 1) yields 0 to max - min, which is then
        // shifted up by min.
        return rand.nextInt((max - min) + 1) + min;
    }


    public static int GetRandomInteger() {
        return (int) ((new Random().nextInt(8999) + 1000 + Calendar.INSTANCE.currentTime()) % 10000);
    }

    /**
     * Floors the value and keeps only its highest set bit, so 10.7 floors to 10 and gives 8.
     * Anything that floors to 0 gives 1.
     */
    public static int getHighestPowerOfTwo(double value) {
        int result = Integer.highestOneBit((int) Math.floor(value));
        if (result == 0) {
            result = 1;
        }
        return result;
    }

}
