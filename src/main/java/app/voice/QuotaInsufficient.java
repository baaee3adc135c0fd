/*
 * QuotaCheckResult case that carries a remaining-seconds count, and is compared and hashed by that
 * count alone.
 */
package app.voice;

public final class QuotaInsufficient extends QuotaCheckResult {
    public final long remainingSeconds;

    public QuotaInsufficient(long remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    public final String toString() {
        return kotlin.collections.a_2.r(new StringBuilder("QuotaInsufficient(remainingSeconds="), this.remainingSeconds, ')');
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the high 32 bits into the low ones, so a value such as 90 hashes to
        // 90.
        return Long.hashCode(this.remainingSeconds);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QuotaInsufficient)) {
            return false;
        }
        if (this.remainingSeconds != ((QuotaInsufficient) obj).remainingSeconds) {
            return false;
        }
        return true;
    }
}
