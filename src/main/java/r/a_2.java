/*
 * Holds one int constant assigned in a static initializer.
 */
package r;

public final class a_2 {
    public static final int a;

    static {
            a = 2130968846;
    }
}
