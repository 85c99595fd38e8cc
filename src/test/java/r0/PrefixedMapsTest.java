package r0;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefixedMapsTest {

    /** Job 16: a_2 and b_2 give copies with prefixed keys (an empty key becomes the prefix) and print their own map sorted. */
    @Test
    public void prefixedMapsAndText() {
        a_2 first = new a_2();
        b_2 second = new b_2();
        for (Map<String, String> map : new Map[] {first.a, second.a}) {
            map.put("1", "x");
            map.put("", "y");
        }
        Map<String, String> prefixed = Map.of("cd1", "x", "cd", "y");
        assertEquals(prefixed, first.a("cd"));
        assertEquals(prefixed, second.a("cd"));
        assertEquals(Map.of("1", "x", "", "y"), first.a);
        assertEquals("{=y, 1=x}", first.toString());
        assertEquals("{=y, 1=x}", second.toString());
    }
}
