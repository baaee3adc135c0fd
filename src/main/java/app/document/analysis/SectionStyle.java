/*
 * Immutable value of four int fields for a section's icon, background color, border color and icon
 * tint. equals compares the four ints in order and stops at the first difference. hashCode folds
 * the same four fields, so equal styles hash equally, and toString prints every field.
 */
package app.document.analysis;

import util.ToStringHelper;

public final class SectionStyle {
    public final int iconRes;
    public final int backgroundColorRes;
    public final int borderColorRes;
    public final int iconTintRes;

    public SectionStyle(int iconRes, int backgroundColorRes, int borderColorRes, int iconTintRes) {
        this.iconRes = iconRes;
        this.backgroundColorRes = backgroundColorRes;
        this.borderColorRes = borderColorRes;
        this.iconTintRes = iconTintRes;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SectionStyle)) {
            return false;
        } else {
            SectionStyle style = (SectionStyle) other;
            if (this.iconRes != style.iconRes) {
                return false;
            } else if (this.backgroundColorRes != style.backgroundColorRes) {
                return false;
            } else if (this.borderColorRes != style.borderColorRes) {
                return false;
            } else {
                return this.iconTintRes == style.iconTintRes;
            }
        }
    }

    public int hashCode() {
        // The icon id starts the hash, multiplied by 31. The middle two ids each pass through
        // a_2.b with the running result and 31, and the tint id is added last without a
        // multiplier.
        int result = Integer.hashCode(this.iconRes) * 31;
        result = com.alibaba.idst.nui.a_2.b(this.backgroundColorRes, result, 31);
        result = com.alibaba.idst.nui.a_2.b(this.borderColorRes, result, 31);
        return Integer.hashCode(this.iconTintRes) + result;
    }

    public String toString() {
        // The builder carries everything up to "iconTintRes=". The last value and the closing
        // parenthesis are handed to ToStringHelper.appendAndBuild.
        return ToStringHelper.appendAndBuild(new StringBuilder("SectionStyle(iconRes=").append(this.iconRes)
                .append(", backgroundColorRes=").append(this.backgroundColorRes)
                .append(", borderColorRes=").append(this.borderColorRes)
                .append(", iconTintRes="), this.iconTintRes, ')');
    }
}
