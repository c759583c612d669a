/*
 * Returns a random int from min to max inclusive; for example, 3 and 5 give nextInt(3)+3.
 */
package net.selbezo.android.util;

import java.util.Random;

public class RandomUtils {
    public static int randomInt(int min, int max) {
        Random r = new Random();

        return r.nextInt((max - min) + 1) + min;
    }
}
