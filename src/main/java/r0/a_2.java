/*
 * Keeps string key/value pairs in a mutable map and builds prefixed copies of them; toString
 * formats the map through n_2.zzb.
 */
package r0;

import java.util.HashMap;
import java.util.Map;

import tagmanager.n_2;

public class a_2 {
    Map<String, String> a = new HashMap<>();

    /**
     * Builds a new map with the same values, where each key becomes prefix followed by the key;
     * for example, prefix "p" and key "id" give "pid". A null prefix or null key is written as
     * "null".
     */
    public final Map<String, String> a(String prefix) {
        Map<String, String> hashMap = new HashMap<>();
        for (Map.Entry<String, String> entry : this.a.entrySet()) {
            String prefixValue = String.valueOf(prefix);
            String keyValue = String.valueOf(entry.getKey());
            hashMap.put(keyValue.length() != 0 ? prefixValue.concat(keyValue) : new String(prefixValue), entry.getValue());
        }
        return hashMap;
    }

    @Override
    public String toString() {
        return n_2.zzb(this.a);
    }
}
