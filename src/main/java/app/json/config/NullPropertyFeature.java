/*
 * Enum of two constants; its constructor calls ordinal() and ignores the result.
 */
package app.json.config;

public enum NullPropertyFeature
{
    READ_NULL_PROPERTIES,
    WRITE_NULL_PROPERTIES;

    NullPropertyFeature() {
        ordinal();
    }
}
