package RenleZo;

import java.util.Vector;

// A set of numbers kept as a doubly linked list of ranges.
// Ranges are stored by increasing number, for example (1,3),
// then (7,9) etc.
class RangeSet {
	private Range head = null, tail = null;

	public boolean isEmpty() {
		return head == null;
	}

	public Range getLast() {
		if (isEmpty())
			return null;
		else
			return tail;
	}

	public Vector toVector() {
		Vector t = new Vector();
		for (Range r = head; r != null; r = r.next)
			t.add(r);
		return t;
	}

	/**
	 * The search starts at the tail, so a number at or after the last range is placed in one step.
	 */
	public boolean add(long num) {
		// Add a single number to the current list
		// Returns false if the number was already present or was placed before the head

		// Empty list
		if (tail == null) {
			tail = new Range(num);
			head = tail;
			return true;
		}

		// Find where the number lies
		Range r = tail;
		// Ranges are inclusive and disjoint; r walks towards the head until num fits.
		while (r != null) {
			if (num < r.start - 1) {
				// Number is below start of this range,
				// keep moving towards head of list
				r = r.prev;
				continue;
			} else if (num == r.start - 1) {
				// Augmentable from the head
				r.start--;
				// Lowering start can close the gap to the previous range, e.g. (1,3),(5,9) plus 4
				// gives (1,9).
				mergePrevious(r);
				return true;
			} else if (num >= r.start && num <= r.end) {
				// Number lies within the current range, nothing to do
				return false;
			} else if (num == r.end + 1) {
				// Augmentable from the tail
				r.end++;
				// Raising end can close the gap to the next range, e.g. (1,3),(5,9) plus 4 would
				// join both.
				mergeNext(r);
				return true;
			} else {
				// Lies somewhere between this range and next range,
				// create a new range and link it in after this one
				Range newRange = new Range(num);
				Range next = r.next;
				newRange.prev = r;
				newRange.next = next;
				r.next = newRange;
				if (next != null)
					next.prev = newRange;
				else
					tail = newRange;
				return true;
			}
		}

		// It's before the head
		Range newRange = new Range(num);
		newRange.next = head;
		head.prev = newRange;
		head = newRange;

		return false;
	}

	// 'requested' is the list of non-overlapping ranges that we are interested in.
	// This method looks in our list of numbers, and removes any that happen to lie
	// within the specified range.
	// Returns the list of numbers it successfully extracted from our range list.
	// The order is the same as the order the ranges appear in 'requested'.
	public Vector extractRanges(long[] requested) {
		Vector ranges = new Vector();

		Range r = head;
		int rpos = 0;

		// requested holds flat start,end pairs in increasing order, so its length must be even.
		while ((r != null) && (rpos < requested.length)) {
			// Check if this requested range overlaps with this chunk of numbers
			long reqStart = requested[rpos];
			long reqEnd = requested[rpos + 1];

			if (reqStart < r.start) {
				if (reqEnd < r.start) {
					// There's no overlap, the requested range lies before this one
					rpos += 2;
				} else if (reqEnd < r.end) { // There is overlap, but we don't extend beyond the current range
					ranges.add(r.start);
					ranges.add(reqEnd);

					// Example: set (1,10) and request (0,4) yield 1,4 and leave (5,10).
					r.start = reqEnd + 1;
					rpos += 2;
				} else { // There is overlap and it extends to the end of the current range
					ranges.add(r.start);
					ranges.add(r.end);

					Range next = r.next;
					unlink(r);
					r = next;
				}
			} else if (reqStart <= r.end) {
				// There is overlap, since this request fits within the range we have
				if (reqEnd < r.end) { // but doesn't extend beyond
					// Extract this range from our list
					if (reqStart == r.start) { // Overlaps with the left edge of this existing range
						// Can be done as a simple shrink
						ranges.add(r.start);
						ranges.add(reqEnd);

						r.start = reqEnd + 1;
						rpos += 2;
					} else { // the request fits fully within the middle of an existing range
						// Create two resulting ranges out of this
						ranges.add(reqStart);
						ranges.add(reqEnd);

						// Example: set (1,10) and request (3,5) yield 3,5 and leave (1,2),(6,10).
						Range left = new Range(r.start, reqStart - 1);
						r.start = reqEnd + 1;

						insertBefore(r, left);
						rpos += 2;
					}
				} else { // Exceeds this range
					if (reqStart == r.start) { // Overlaps with the left edge of this existing range
						// Totally covers this range, unlink it
						ranges.add(r.start);
						ranges.add(r.end);

						Range next = r.next;
						unlink(r);
						r = next;
					} else { // Clips the right edge
						ranges.add(reqStart);
						ranges.add(r.end);

						// rpos stays put, since the same request may reach into the next range.
						r.end = reqStart - 1;
						r = r.next;
					}
				}
			} else {
				// This particular range didn't match, move to the next one
				r = r.next;
			}
		}

		return ranges;
	}

	/**
	 * Clears the links of s so it holds no references into the list.
	 */
	private void unlink(Range s) {
		if (head == s)
			head = s.next;
		if (tail == s)
			tail = s.prev;
		if (s.prev != null)
			s.prev.next = s.next;
		if (s.next != null)
			s.next.prev = s.prev;
		s.prev = null;
		s.next = null;
	}

	// Adds newRange immediately before range
	private void insertBefore(Range range, Range newRange) {
		if (head == range)
			head = newRange;
		newRange.prev = range.prev;
		newRange.next = range;
		if (range.prev != null)
			range.prev.next = newRange;
		range.prev = newRange;
	}

	// Merges the previous range into the current range if they are contiguous
	// If the previous range was merged, then 'range' is unlinked upon return
	// and should no longer be used.
	private void mergePrevious(Range range) {
		if (range.prev == null)
			return;
		if (range.prev.end + 1 != range.start)
			return;

		// There is now an overlap, merge 'range' into range.prev;
		range.prev.end = range.end;

		// Unlink it from the chain
		unlink(range);
	}

	// Merges the next range into the current range if they are contiguous.
	// Also updates head/tail if necessary.
	private void mergeNext(Range range) {
		// The current range is folded into the next one and unlinked, so it must not be used
		// afterwards.
		if (range.next == null)
			return;
		if (range.end + 1 != range.next.start)
			return;

		// There is now an overlap, merge 'range' into range.next;
		range.next.start = range.start;

		// Unlink it from the chain
		unlink(range);
	}
}
