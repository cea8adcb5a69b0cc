/*
 * Adaptive binary range coder writing to an OutputStream: encodeBit codes a bit under an 11-bit
 * probability and updates it, encodeDirectBits codes even-odds bits, and static price lookups
 * estimate bit costs. Call setOutput and resetState first, then flushBits and flushStream last.
 */
package RenleZo;

import java.io.IOException;
import java.io.OutputStream;

public class RangeEncoder {
	static final int kTopMask = ~((1 << 24) - 1);
	static final int kNumBitModelTotalBits = 11;
	static final int kBitModelTotal = (1 << kNumBitModelTotalBits);
	static final int kNumMoveBits = 5;
	static final int kNumBitPriceShiftBits = 6;

	OutputStream out;
	long low;
	int range;
	int cacheSize;
	int cache;
	long processedSize;

	private static int[] priceTable = new int[512];

	static {
		// Entry j approximates 64·log2(512/j), exact at powers of two and linear between them:
		// priceTable[1] is 576, priceTable[256] is 64 and priceTable[511] is 0.
		final int kNumBits = 9;
		for (int i = kNumBits - 1; i >= 0; i--) {
			int start = 1 << (kNumBits - i - 1);
			int end = 1 << (kNumBits - i);
			for (int j = start; j < end; j++)
				priceTable[j] = (i << kNumBitPriceShiftBits)
						+ (((end - j) << kNumBitPriceShiftBits) >>> (kNumBits
								- i - 1));
		}
	}

	public void setOutput(OutputStream out) {
		this.out = out;
	}

	public void clearOutput() {
		this.out = null;
	}

	public void resetState() {
		processedSize = 0;
		low = 0;
		// -1 stands for the full unsigned range 0xFFFFFFFF.
		range = -1;
		cacheSize = 1;
		cache = 0;
	}

	public void flushBits() throws IOException {
		// 5 bytes are required to flush all bits
		for (int i = 0; i < 5; i++)
			shiftLow();
	}

	public void flushStream() throws IOException {
		out.flush();
	}

	public void shiftLow() throws IOException {
		int LowHi = (int) (low >>> 32);
		// A top byte of 0xFF without a carry is held back by growing cacheSize. Otherwise the
		// cached byte plus the carry is written, followed by the pending 0xFF bytes, which wrap to
		// 0x00 when there is a carry.
		if (LowHi != 0 || low < 0xFF000000L) {
			processedSize += cacheSize;
			int temp = cache;
			do {
				out.write(temp + LowHi);
				temp = 0xFF;
			} while (--cacheSize != 0);
			cache = (((int) (low)) >>> 24);
		}
		cacheSize++;
		low = (low & 0x00FFFFFF) << 8;
	}

	public void encodeDirectBits(int value, int numTotalBits) throws IOException {
		for (int i = numTotalBits - 1; i >= 0; i--) {
			range >>>= 1;
			if (((value >>> i) & 1) == 1)
				low += range;
			if ((range & kTopMask) == 0) {
				range <<= 8;
				shiftLow();
			}
		}
	}

	public long getProcessedSize() {
		return processedSize + cacheSize + 4;
	}

	public static void initProbs(short[] p) {
		for (int i = 0; i < p.length; i++)
			p[i] = kBitModelTotal >>> 1;
	}

	public void encodeBit(short[] p, int index, int symbol) throws IOException {
		short prob = p[index];
		int newBound = (range >>> kNumBitModelTotalBits) * prob;
		// Symbol 0 keeps the lower newBound part and moves prob 1/32 of the way toward 2048;
		// symbol 1 keeps the upper part and lowers prob by 1/32.
		if (symbol == 0) {
			range = newBound;
			p[index] = (short) (prob + ((kBitModelTotal - prob) >>> kNumMoveBits));
		} else {
			low += newBound & 0xFFFFFFFFL;
			range -= newBound;
			p[index] = (short) (prob - (prob >>> kNumMoveBits));
		}
		if ((range & kTopMask) == 0) {
			range <<= 8;
			shiftLow();
		}
	}

	// the price table holds one entry per four probability values
	public static int getPriceDiff(int index, int symbol) {
		// Symbol 0 looks up index, and symbol 1 looks up 2048 - index.
		return priceTable[(((index - symbol) ^ (-symbol)) & (kBitModelTotal - 1)) >>> 2];
	}

	public static int getPriceBit(int index) {
		return priceTable[index >>> 2];
	}

	public static int getPriceBitNeg(int index) {
		return priceTable[(kBitModelTotal - index) >>> 2];
	}
}
