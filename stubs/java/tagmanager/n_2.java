// Stand-in for a minified tag-manager helper that no registry serves: only the member that
// the project's code calls, written from its callers.
package tagmanager;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in: formats maps as text.
 */
public final class n_2 {

    /**
     * The entries sorted by key (a null key first) as "key=value", joined with ", " inside braces; "{}" when empty.
     */
    public static String zzb(Map<String, String> map) {
        Map<String, String> sorted = new TreeMap<>(Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        sorted.putAll(map);
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.append('}').toString();
    }
}
