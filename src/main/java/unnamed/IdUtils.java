/*
 * Makes a random UUID and removes its dashes, giving a 32-character hex id.
 */
package unnamed;

import java.util.UUID;

public final class IdUtils {

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
