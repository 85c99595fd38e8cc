package app.util;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Small text helpers: ids joined for a request path, shortened titles.
 */
public final class IdJoiner {

    /**
     * Joins the ids with commas, as the articulos/listado/ path takes them.
     */
    public static String join(Collection<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * Cuts the text to maxLength characters, ending it with "..." when it was longer.
     */
    public static String abbreviate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength - 3) + "...";
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
