package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class RangeSetTest {
    /**
     * Numbers are added one at a time in the given order, so merging happens step by step.
     */
    private static RangeSet of(long... nums) {
        RangeSet set = new RangeSet();
        for (long n : nums)
            set.add(n);
        return set;
    }

    private static String ranges(RangeSet set) {
        StringBuilder sb = new StringBuilder();
        for (Object o : set.toVector())
            sb.append(((Range) o).start).append('-').append(((Range) o).end).append(' ');
        return sb.toString().trim();
    }

    @Test
    void addMergesNeighbours() {
        RangeSet set = of(1, 2, 3, 7, 9, 8, 5);
        assertEquals("1-3 5-5 7-9", ranges(set));
        // Returns true for a new number. 4 joins 1-3 and 5-5 into 1-5.
        assertTrue(set.add(4));
        assertEquals("1-5 7-9", ranges(set));
        assertFalse(set.add(8));
        // placed before the head: kept, but answered false
        assertFalse(set.add(-5));
        assertEquals("-5--5 1-5 7-9", ranges(set));
    }

    @Test
    void extractRemovesExactlyWhatItReports() {
        RangeSet set = of(1, 2, 3, 4, 5, 10, 11, 12, 20, 21, 22, 23);
        // middle of 1-5, right edge of 10-12 and on, left edge of 20-23
        List<?> got = set.extractRanges(new long[] {2, 3, 11, 20, 21, 21});
        // Results come as flat start, end pairs. Consecutive 2 and 3 form one pair, but 20 and 21
        // do not, and the repeated 21 appears only once.
        assertEquals(List.of(2L, 3L, 11L, 12L, 20L, 20L, 21L, 21L), got);
        assertEquals("1-1 4-5 10-10 22-23", ranges(set));
    }
}
