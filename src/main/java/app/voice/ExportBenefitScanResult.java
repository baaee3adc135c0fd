/*
 * Immutable pair of flags with value equality: equals compares both fields, and hashCode combines
 * them in a fixed order.
 */
package app.voice;

public final class ExportBenefitScanResult {
    public final boolean hasCarryOver;
    public final boolean hasPayPerUse;

    public ExportBenefitScanResult(boolean hasCarryOver, boolean hasPayPerUse) {
        this.hasCarryOver = hasCarryOver;
        this.hasPayPerUse = hasPayPerUse;
    }

    @Override
    public final String toString() {
        return androidx.core.app.c_2.t(new StringBuilder("ExportBenefitScanResult(hasCarryOver=").append(this.hasCarryOver)
                .append(", hasPayPerUse="), this.hasPayPerUse, ')');
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.hasCarryOver);
        int payPerUseHash = Boolean.hashCode(this.hasPayPerUse);
        // Order matters: Boolean.hashCode gives 1231 for true and 1237 for false, so (true, false)
        // hashes to 1231*31+1237 = 39398 and (false, true) to 1237*31+1231 = 39578.
        result = (result * 31) + payPerUseHash;
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExportBenefitScanResult)) {
            return false;
        }
        if (this.hasCarryOver != ((ExportBenefitScanResult) other).hasCarryOver) {
            return false;
        }
        if (this.hasPayPerUse != ((ExportBenefitScanResult) other).hasPayPerUse) {
            return false;
        }
        return true;
    }
}
