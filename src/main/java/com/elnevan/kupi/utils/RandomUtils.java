/*
 * One shared Random serves all callers.
 */
package com.elnevan.kupi.utils;

import java.util.Random;

/**
 * 随机数
 */
public class RandomUtils {

    private static final Random random = new Random();

    /**
     * [0, bound) 内的随机整数
     */
    public static int nextInt(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException.
        return random.nextInt(bound);
    }
}
