package RenleZo;

// One run of numbers in a RangeSet, linked to its neighbours.
class Range {
    long start, end;
    Range prev, next;

    /**
     * A single number n is the run from n to n.
     */
    Range(long num) {
        this(num, num);
    }

    Range(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
