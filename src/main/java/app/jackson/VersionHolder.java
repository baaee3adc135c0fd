package app.jackson;

import versioning.JacksonVersionUtil;

import core.Version;

public abstract class VersionHolder
{

    public static final Version VERSION;

    static
    {
        // split treats its argument as a regular expression, so the dot is escaped.
        // Missing minor and patch parts default to 0.
        String[] parts = JacksonVersionUtil.VERSION_STRING.split("\\.");
        int major = JacksonVersionUtil.parsePart(parts[0]);
        Version v = new Version(
                (parts.length > 3 ? parts[3] : null),
                major,
                (parts.length > 1 ? JacksonVersionUtil.parsePart(parts[1]) : 0),
                (parts.length > 2 ? JacksonVersionUtil.parsePart(parts[2]) : 0),
                "com.fasterxml.jackson.datatype", "jackson-datatype-jsr310");
        VERSION = v;
    }
}
