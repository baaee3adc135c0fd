/*
 * What source holds depends on kind, and compare casts it to match. Callers must pair kind 0 with
 * a Map from String to Integer, and any other kind with a MainViewModel.
 */
package app.document.analysis;

import com.solvenia.vv.data.remote.dto.NoteListItemDTO;
import com.solvenia.vv.ui.viewmodel.MainViewModel;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

/**
 * Kind 0 orders strings by their rank in a map (missing ones rank 3);
 * otherwise orders notes by updated time, newest first.
 */
public final class OrderingComparator implements Comparator {
    public final int kind;
    public final Object source;

    public OrderingComparator(Object comparator, int position) {
        this.kind=position;
        this.source = comparator;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                Map ranks = (Map) this.source;
                Integer posA = (Integer) ranks.get((String) first);
                // Example: with ranks {a=0, b=2}, keys a, b and c compare as 0, 2 and 3, giving
                // the order a, b, c. All unknown keys tie at 3.
                int rankA = posA != null ? posA.intValue() : 3;
                Integer posB = (Integer) ranks.get((String) second);
                int rankB = posB != null ? posB.intValue() : 3;
                return ComparisonsKt.compareValues(Integer.valueOf(rankA), Integer.valueOf(rankB));

            default:
                Long updated = ((MainViewModel) this.source).parseTimestamp(((NoteListItemDTO) second).getUpdatedAt());
                // A null from parseTimestamp becomes 0, so notes whose updated time does not parse
                // sort after notes with positive times.
                long secondTime = updated != null ? updated.longValue() : 0L;
                updated = ((MainViewModel) this.source).parseTimestamp(((NoteListItemDTO) first).getUpdatedAt());
                long firstTime = updated != null ? updated.longValue() : 0L;
                // The second note's time goes first, so the order is descending: times 500 for
                // first and 900 for second put second ahead.
                return ComparisonsKt.compareValues(Long.valueOf(secondTime), Long.valueOf(firstTime));
        }

    }
}
