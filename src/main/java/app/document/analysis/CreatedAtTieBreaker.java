package app.document.analysis;

import com.solvenia.vv.data.local.entity.TodoEntity;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Uses the delegate comparator and, on a tie, orders todos by created time, newest first.
 */
public final class CreatedAtTieBreaker implements Comparator {
    public final int kind;
    public final Comparator delegate;

    public CreatedAtTieBreaker(Comparator primary, int kind) {
        this.kind = kind;
        this.delegate=primary;
    }

    @Override
    public int compare(Object first, Object second) {
        int result;
        // Every kind takes the default branch.
        switch (this.kind) {
            default:
                result = this.delegate.compare(first, second);
                if (result == 0) {
                    // The arguments are swapped so that on a tie, the later creation time sorts
                    // first.
                    result = ComparisonsKt.compareValues(Long.valueOf(((TodoEntity) second).getCreatedAt()), Long.valueOf(((TodoEntity) first).getCreatedAt()));
                }
                return result;
        }
    }


}
