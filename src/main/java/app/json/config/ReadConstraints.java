/*
 * Validates two limits, loads them into a ConstraintsBuilder with mode 4, and hands the builder to
 * a new SyncTodoFromRemoteAction. The instance itself keeps no state.
 */
package app.json.config;

import java.io.Serializable;

import limits.ConstraintsBuilder;
import limits.SyncTodoFromRemoteAction;
import types.TypeResolver;

/**
 * Value object built from two non-negative limits.
 */
public final class ReadConstraints
        implements Serializable {

    public ReadConstraints(int maxCount, int maxLength) {
        ConstraintsBuilder builder = new ConstraintsBuilder();
        int defaultLimit = SyncTodoFromRemoteAction.defaultLimit;
        // Negative limits are rejected: (-1, 10) throws here, and (5, -1) throws at the length
        // check below.
        if (maxCount < 0) {
            throw new IllegalArgumentException();
        }
        builder.maxCount = maxCount;
        long length = maxLength;
        if (length < 0L) {
            throw new IllegalArgumentException();
        }
        builder.maxLength = length;
        builder.mode = 4;
        if (length < 0L) {
            throw new IllegalStateException();
        }
        new SyncTodoFromRemoteAction(builder);
    }

    /**
     * The no-argument form only reads TypeResolver.defaultFlags and performs no validation.
     */
    public ReadConstraints() {
        int defaultFlags = TypeResolver.defaultFlags;
    }

}
