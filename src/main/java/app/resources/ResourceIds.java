/*
 * Holds three fixed integer resource id constants under generic ordinal names.
 */
package app.resources;

public final class ResourceIds {

    public final static int resourceIdFirst = 2130968624;

    public final static int resourceIdSecond = 2130969119;

    public final static int resourceIdThird = 2130969313;
}
