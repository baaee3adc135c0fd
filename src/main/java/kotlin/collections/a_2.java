package kotlin.collections;

/** Shrinker-outlined helper of the app (Java: Kotlin sources may not declare the kotlin package): the end of a toString. */
public final class a_2 {
    public static String r(StringBuilder sb, long value, char end) {
        return sb.append(value).append(end).toString();
    }
}
