/*
 * Runs Galois/Counter Mode over a block cipher as static steps that share one caller-held
 * GcmState, whose phase field enforces the call order. init builds the multiplication tables.
 * updateAad, in phase 0, collects IV bytes. decryptUpdate turns them into the initial counter and
 * then hashes additional data in phase 1. processData XORs data with the counter keystream and
 * hashes the ciphertext in phase 2, and doFinal hashes the bit lengths, writes the tag and returns
 * the state to phase 0.
 */
package RenleZo;

public class GcmCipher extends CipherBase
{
  /**
   * Indexed by the four bits that multiplyH shifts out; the entry, shifted left by 48, folds those
   * bits back into the high word.
   */
  private static final long[] REDUCTION = { 0L, 7200L, 14400L, 9312L, 28800L, 27808L, 18624L, 21728L, 57600L, 64800L, 55616L, 50528L, 37248L, 36256L, 43456L, 46560L };

  public GcmCipher() throws CryptoException
  {
  }

  /**
   * Needs roundKeys and rounds already set, because initHashKeys encrypts with them. shortIv stays
   * true until more than 12 IV bytes arrive.
   */
  static void init(GcmState aesState)
  {
    aesState.hash = new byte[16];
    aesState.counter = new byte[16];
    aesState.initialCounter = new byte[16];
    aesState.buffer = new byte[16];
    aesState.bufferPos = 0;
    aesState.phase = 0;
    aesState.shortIv = true;
    aesState.headerBits = 0L;
    aesState.dataBits = 0L;
    aesState.tableLow = new long[16];
    aesState.tableHigh = new long[16];
    aesState.lastTag = null;
    aesState.blocksLeft = -1;

    initHashKeys(aesState);
  }

  /**
   * Encrypts a zero block to get the hash key and stores it at index 8, with temp1 as the high
   * word and temp2 as the low word. The first loop halves the key in the field to fill entries 4,
   * 2 and 1: each step is a one-bit right shift, applying the mask T whenever a 1 bit drops off.
   * The second loop sets every other index to the XOR of the entries for its set bits, e.g. 6 = 4
   * ^ 2. Entry 0 stays zero.
   */
  private static void initHashKeys(GcmState state)
  {
    byte[] blockCipherInput = new byte[16];

    BlockCipher.encryptBlock(blockCipherInput, state.roundKeys, state.rounds);

    long temp1 = readInt(blockCipherInput, 0) << 32 | readInt(blockCipherInput, 4);
    long temp2 = readInt(blockCipherInput, 8) << 32 | readInt(blockCipherInput, 12);

    state.tableLow[8] = temp2;
    state.tableHigh[8] = temp1;

    int i = 4;
    do {
      long T = (temp2 & 1L) * -520093696L;
      temp2 = temp1 << 63 | temp2 >>> 1;
      temp1 = temp1 >>> 1 ^ T << 32;
      state.tableLow[i] = temp2;
      state.tableHigh[i] = temp1;
      i >>>= 1;
    }while (i > 0);

    i = 2;
    do {
      temp1 = state.tableLow[i];
      temp2 = state.tableHigh[i];

      for (int j = 0; j < i; j++) {
        state.tableLow[(i + j)] = (temp1 ^ state.tableLow[j]);
        state.tableHigh[(i + j)] = (temp2 ^ state.tableHigh[j]);
      }

      i *= 2; } while (i <= 8);
  }

  /**
   * Only valid in phase 0; decryptUpdate later turns the bytes gathered here into the initial
   * counter. Whole blocks are hashed straight from the array only while nothing is buffered. Any
   * other bytes go through the 16-byte buffer, which is hashed each time it fills. Can be called
   * repeatedly; for example, one 12-byte call leaves bufferPos at 12 and shortIv true.
   */
  public static void updateAad(GcmState aesState, byte[] aad)
    throws CryptoException
  {
    if (aesState.phase != 0) {
      throw new CryptoException("Invalid call.");
    }
    if ((aesState.bufferPos < 0) || (aesState.bufferPos >= 16)) {
      throw new CryptoException("Invalid arguments.");
    }
    if (aad == null) aad = new byte[0];

    if (aesState.bufferPos + aad.length > 12) aesState.shortIv = false;

    int aadPos = 0;
    int srcPos = 0;

    // Rounds the length down to a multiple of 16, e.g. 37 gives 32.
    int aadBlockLength = aad.length & 0xFFFFFFF0;

    if (aesState.bufferPos == 0)
    {
      for (srcPos = 0; srcPos < aadBlockLength; srcPos += 16) {
        for (int i = 0; i < 16; i++) {
          aesState.hash[i] ^= aad[(srcPos + i)];
        }
        multiplyH(aesState, aesState.hash);
        aesState.headerBits += 128L;
      }
      aadPos += srcPos;
    }

    while (srcPos < aad.length)
    {
      aesState.buffer[(aesState.bufferPos++)] = aad[(aadPos++)];
      if (aesState.bufferPos == 16) {
        for (int i = 0; i < 16; i++) {
          aesState.hash[i] ^= aesState.buffer[i];
        }
        multiplyH(aesState, aesState.hash);
        aesState.bufferPos = 0;
        aesState.headerBits += 128L;
      }
      srcPos++;
    }
  }

  /**
   * On the first call in phase 0, fixes the initial counter and then switches to phase 1. Nothing
   * is decrypted here: input is only XORed into hash. A partial block waits in hash, with
   * bufferPos as its length, until 16 bytes arrive or processData closes it.
   */
  public static void decryptUpdate(GcmState aesState, byte[] input)
    throws CryptoException
  {
    if ((aesState.bufferPos > 16) || (aesState.bufferPos < 0)) {
      throw new CryptoException("Invalid arguments.");
    }

    if (aesState.phase == 0) {
      // A 12-byte IV becomes the counter directly, followed by the 32-bit value 1.
      if ((aesState.shortIv) && (aesState.bufferPos == 12))
      {
        System.arraycopy(aesState.buffer, 0, aesState.counter, 0, 12);
        aesState.counter[12] = 0;
        aesState.counter[13] = 0;
        aesState.counter[14] = 0;
        aesState.counter[15] = 1;
      }
      else {
        for (int i = 0; i < aesState.bufferPos; i++) {
          aesState.hash[i] ^= aesState.buffer[i];
        }

        if (aesState.bufferPos > 0) {
          aesState.headerBits += aesState.bufferPos * 8;
          multiplyH(aesState, aesState.hash);
        }

        for (int i = 0; i < 8; i++) {
          aesState.buffer[i] = 0;
        }

        writeInt((int)(aesState.headerBits >>> 32), aesState.buffer, 8);
        writeInt((int)aesState.headerBits, aesState.buffer, 12);

        for (int i = 0; i < 16; i++) {
          aesState.hash[i] ^= aesState.buffer[i];
        }
        multiplyH(aesState, aesState.hash);

        System.arraycopy(aesState.hash, 0, aesState.counter, 0, 16);
        aesState.hash = new byte[16];
      }

      // doFinal encrypts this saved starting counter to mask the tag, while counter itself moves
      // on.
      System.arraycopy(aesState.counter, 0, aesState.initialCounter, 0, 16);

      aesState.buffer = new byte[16];
      aesState.bufferPos = 0;
      // From here on, headerBits counts only additional-data bits, for the length block in
      // doFinal.
      aesState.headerBits = 0L;
      aesState.phase = 1;
    }

    if (aesState.phase != 1)
      throw new CryptoException("Invalid arguments.");
    if (aesState.bufferPos >= 16) {
      throw new CryptoException("Invalid arguments.");
    }

    if (input == null) input = new byte[0];

    int inputPos = 0;
    int offset = 0;
    int inputBlockLength = input.length & 0xFFFFFFF0;

    if (aesState.bufferPos == 0) {
      for (inputPos = 0; inputPos < inputBlockLength; inputPos += 16) {
        for (int i = 0; i < 16; i++) {
          aesState.hash[i] ^= input[(inputPos + i)];
        }
        multiplyH(aesState, aesState.hash);
        aesState.headerBits += 128L;
      }

      offset += inputPos;
    }

    while (inputPos < input.length) {
      aesState.hash[aesState.bufferPos] ^= input[(offset++)];
      aesState.bufferPos += 1;

      if (aesState.bufferPos == 16) {
        multiplyH(aesState, aesState.hash);
        aesState.bufferPos = 0;
        aesState.headerBits += 128L;
      }
      inputPos++;
    }
  }

  /**
   * The first call closes any partial additional-data block and encrypts the incremented counter
   * into buffer as the first keystream block. Encrypt mode reads input and writes output. Decrypt
   * mode reads ciphertext from output and writes plaintext back into input. In both modes hash
   * absorbs the ciphertext. The byte loop leaves a used-up block at bufferPos 16 and multiplies it
   * only when another byte arrives, or in doFinal.
   */
  public static void processData(GcmState aesState, byte[] input, byte[] output, boolean isEncrypt)
    throws CryptoException
  {
    if ((aesState.bufferPos > 16) || (aesState.bufferPos < 0)) {
      throw new CryptoException("Invalid arguments.");
    }

    if (aesState.phase == 1) {
      if (aesState.bufferPos > 0) {
        aesState.headerBits += aesState.bufferPos * 8;
        multiplyH(aesState, aesState.hash);
      }

      incrementCounter(aesState);

      System.arraycopy(aesState.counter, 0, aesState.buffer, 0, 16);
      BlockCipher.encryptBlock(aesState.buffer, aesState.roundKeys, aesState.rounds);

      aesState.bufferPos = 0;
      aesState.phase = 2;
    }

    if (aesState.phase != 2)
      throw new CryptoException("Invalid arguments.");
    if (input == null) input = new byte[0];

    int inputPos = 0;
    int inputBlockLength = input.length & 0xFFFFFFF0;

    // Whole blocks take this path only when the previous call ended on a block boundary; otherwise
    // every byte goes through the loop below.
    if (aesState.bufferPos == 0)
    {
      if (isEncrypt)
      {
        for (inputPos = 0; inputPos < inputBlockLength; inputPos += 16) {
          for (int i = 0; i < 16; i++) {
            output[(inputPos + i)] = (byte)(input[(inputPos + i)] ^ aesState.buffer[i]);
            aesState.hash[i] ^= output[(inputPos + i)];
          }

          aesState.dataBits += 128L;
          multiplyH(aesState, aesState.hash);
          incrementCounter(aesState);
          System.arraycopy(aesState.counter, 0, aesState.buffer, 0, 16);
          BlockCipher.encryptBlock(aesState.buffer, aesState.roundKeys, aesState.rounds);
        }

      }
      else
      {
        for (inputPos = 0; inputPos < inputBlockLength; inputPos += 16) {
          for (int i = 0; i < 16; i++) {
            aesState.hash[i] ^= output[(inputPos + i)];
            input[(inputPos + i)] = (byte)(output[(inputPos + i)] ^ aesState.buffer[i]);
          }

          aesState.dataBits += 128L;
          multiplyH(aesState, aesState.hash);
          incrementCounter(aesState);
          System.arraycopy(aesState.counter, 0, aesState.buffer, 0, 16);
          BlockCipher.encryptBlock(aesState.buffer, aesState.roundKeys, aesState.rounds);
        }

      }

    }

    while (inputPos < input.length)
    {
      if (aesState.bufferPos == 16) {
        aesState.dataBits += 128L;
        multiplyH(aesState, aesState.hash);
        incrementCounter(aesState);
        System.arraycopy(aesState.counter, 0, aesState.buffer, 0, 16);
        BlockCipher.encryptBlock(aesState.buffer, aesState.roundKeys, aesState.rounds);
        aesState.bufferPos = 0;
      }

      if (isEncrypt) {
        output[inputPos] = (byte)(input[inputPos] ^ aesState.buffer[aesState.bufferPos]);
        aesState.hash[(aesState.bufferPos++)] ^= output[inputPos];
      } else {
        // Saved first so the hash still receives the ciphertext byte when input and output are the
        // same array.
        byte cipherByte = output[inputPos];
        input[inputPos] = (byte)(output[inputPos] ^ aesState.buffer[aesState.bufferPos]);
        aesState.hash[(aesState.bufferPos++)] ^= cipherByte;
      }
      inputPos++;
    }
  }

  /**
   * Needs phase 2, so processData must run even when there is no data. The last hashed block holds
   * the 64-bit additional-data and data bit counts, e.g. 160 and 40 for 20 and 5 bytes. The tag is
   * the hash XOR the encrypted initial counter, cut to tag.length when that is shorter than 16.
   */
  public static void doFinal(GcmState aesState, byte[] tag)
    throws CryptoException
  {
    if ((aesState.bufferPos > 16) || (aesState.bufferPos < 0)) {
      throw new CryptoException("Invalid arguments.");
    }

    if (aesState.phase != 2) {
      throw new CryptoException("Invalid arguments.");
    }

    if (aesState.bufferPos > 0) {
      aesState.dataBits += aesState.bufferPos * 8;
      multiplyH(aesState, aesState.hash);
    }

    writeInt((int)(aesState.headerBits >>> 32), aesState.buffer, 0);
    writeInt((int)aesState.headerBits, aesState.buffer, 4);
    writeInt((int)(aesState.dataBits >>> 32), aesState.buffer, 8);
    writeInt((int)aesState.dataBits, aesState.buffer, 12);

    for (int i = 0; i < 16; i++) {
      aesState.hash[i] ^= aesState.buffer[i];
    }

    multiplyH(aesState, aesState.hash);

    System.arraycopy(aesState.initialCounter, 0, aesState.buffer, 0, 16);
    BlockCipher.encryptBlock(aesState.buffer, aesState.roundKeys, aesState.rounds);

    for (int i = 0; (i < 16) && (i < tag.length); i++) {
      tag[i] = (byte)(aesState.buffer[i] ^ aesState.hash[i]);
    }
    aesState.phase = 0;
  }

  /**
   * Reads four bytes big-endian as an unsigned value in the low 32 bits. The masks drop sign
   * extension, so bytes FF 00 00 01 give 4278190081, which keeps the OR in initHashKeys clean.
   */
  private static long readInt(byte[] in, int offset)
  {
    return in[offset] << 24 & 0xFF000000L | in[(offset + 1)] << 16 & 0xFF0000L | in[(offset + 2)] << 8 & 0xFF00L | in[(offset + 3)] & 0xFFL;
  }

  private static void writeInt(int in, byte[] out, int offset)
  {
    out[offset] = (byte)(in >>> 24);
    out[(offset + 1)] = (byte)(in >>> 16);
    out[(offset + 2)] = (byte)(in >>> 8);
    out[(offset + 3)] = (byte)in;
  }

  // Multiplies the block by the hash key in GF(2^128) using the 4-bit tables
  private static void multiplyH(GcmState aesState, byte[] outValue)
  {
    // Starts from the table entry for the last byte's low nibble, which is why the loop skips that
    // step when i is 15.
    byte lw = (byte)(outValue[15] & 0xF);

    long hh = aesState.tableLow[lw];
    long hl = aesState.tableHigh[lw];
    long ll;
    int i = 15;
    do {
      lw = (byte)(outValue[i] & 0xF);

      byte hw = (byte)((outValue[i] & 0xFF) >>> 4);

      // Shifts the 128-bit product right by four, folds the dropped bits back with REDUCTION, then
      // adds the next nibble's table entry.
      if (i != 15) {
        int remainder = (int)(hh & 0xF);
        long newll = hl << 60 | hh >>> 4;
        long newhl = hl >>> 4 ^ REDUCTION[remainder] << 48;

        hh = newll ^ aesState.tableLow[lw];
        hl = newhl ^ aesState.tableHigh[lw];
      }

      int remainder = (int)(hh & 0xF);
      ll = hl << 60 | hh >>> 4;
      hl = hl >>> 4 ^ REDUCTION[remainder] << 48;

      hh = ll ^ aesState.tableLow[hw];
      hl = hl ^ aesState.tableHigh[hw];

      i--;
    }while (i >= 0);
    // Stores the product back into outValue in place, high word first.
    writeInt((int)(hl >>> 32), outValue, 0);
    writeInt((int)hl, outValue, 4);
    writeInt((int)(hh >>> 32), outValue, 8);
    writeInt((int)hh, outValue, 12);
  }

  /**
   * Throws once blocksLeft reaches zero; counting down from init's -1 moves away from zero. Only
   * the last four bytes are incremented, big-endian with carry: ..00 00 FF becomes ..00 01 00, and
   * all FF wraps to zero.
   */
  private static void incrementCounter(GcmState state) throws CryptoException
  {
    if (state.blocksLeft == 0) {
      throw new CryptoException("Too many blocks.");
    }
    state.blocksLeft -= 1;

    for (int i = 15; i >= 12; i--) {
      state.counter[i] = (byte)(state.counter[i] + 1);
      if ((state.counter[i] & 0xFF) != 0)
        break;
    }
  }
}
