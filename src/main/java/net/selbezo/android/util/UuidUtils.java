/*
 * Returns a random UUID string, with all four dashes removed when dash is false.
 */
package net.selbezo.android.util;

import java.util.UUID;

public class UuidUtils {
    public static String randomUuid(boolean dash) {
        String custom = UUID.randomUUID().toString();

        if (!dash)
            custom = custom.replaceAll("-", "");

        return custom;
    }
}
