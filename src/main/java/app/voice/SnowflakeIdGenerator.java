/*
 * Holds a machine id checked to be in 0-1023, plus sequence and last-timestamp state that start at
 * 0 and -1.
 */
package app.voice;

public final class SnowflakeIdGenerator {
    public static final IdGeneratorLock lock = new IdGeneratorLock();
    public final long machineId;
    public long sequence;

    public static volatile SnowflakeIdGenerator instance;
    public long lastTimestamp = -1;

    public SnowflakeIdGenerator(long machineId) {
        this.machineId = machineId;
        // Both bounds are inclusive, so 1024 ids (10 bits) pass; any other value throws, and the
        // message includes the bad value.
        if (0 <= machineId && machineId <= 1023) {
            return;
        }
        String message = androidx.core.app.c_2.m("机器ID必须在 0-1023 之间，当前值: ", machineId);
        throw new IllegalArgumentException(message.toString());
    }
}
