/*
 * Holds string pairs in a mutable map and returns copies whose keys carry a given prefix; toString
 * is formed by n_2.zzb.
 */
package r0;

import java.util.HashMap;
import java.util.Map;

import tagmanager.n_2;

public class b_2 {
    Map<String, String> a = new HashMap<>();

    /**
     * Returns a fresh map and leaves the stored map unchanged, so callers may modify the result.
     * An empty key yields just the prefix; prefix "x" with key "" gives key "x".
     */
    public final Map<String, String> a(String prefix) {
        Map<String, String> hashMap = new HashMap<>();
        for (Map.Entry<String, String> entry : this.a.entrySet()) {
            String prefixValue = String.valueOf(prefix);
            String keyValue = String.valueOf(entry.getKey());
            hashMap.put((keyValue.length() != 0 ? prefixValue.concat(keyValue) : new String(prefixValue)), entry.getValue());
        }
        return hashMap;
    }

    @Override
    public String toString() {
        return n_2.zzb(this.a);
    }
}
