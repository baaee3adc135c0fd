package app.voice;

/** The monitor SnowflakeIdGenerator's shared instance is made under. */
public final class IdGeneratorLock {
}
