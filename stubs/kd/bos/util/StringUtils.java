// Stand-in for the host platform's StringUtils: text checks.
package kd.bos.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
