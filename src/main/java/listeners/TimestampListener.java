/*
 * Callback interface that receives a timestamp as a long value.
 */
package listeners;

public interface TimestampListener {

    void onTimestamp(long timestamp);
}
