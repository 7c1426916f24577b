package common.util.text.helper;

/**
 * Joins values into text.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A value (an int or text) followed by text, e.g. 40003 and "" give "40003".
     */
    public static String concat(Object first, String second) {
        return first + second;
    }

    public static StringBuilder concatBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder startBuilder(String first) {
        return new StringBuilder(first);
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }
}
