/*
 * Enum with one constant; its constructor calls ordinal() and ignores the result.
 */
package app.json.config;

public enum BogusFeature
{
    BOGUS_FEATURE;

    BogusFeature() {
        ordinal();
    }
}
