package text;

/** Shrinker-outlined message helper. */
public final class Messages {
    /** Appends the number and the closing text, and returns the message. */
    public static String finish(StringBuilder message, int value, String end) {
        return message.append(value).append(end).toString();
    }
}
