package com.zennono.hula.core.utils;

import java.util.Random;

public class RandomUtils {

    private static final Random sRandom = new Random();

    /**
     * A number from 0 to bound - 1; bound must be positive.
     */
    public static int nextInt(int bound) {
        return sRandom.nextInt(bound);
    }
}
