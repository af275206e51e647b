package app.ads.core.util;

public class StringValidator {

    /**
     * Valid means non-null and not blank.
     */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }
}
