package RenleZo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// An OpenPGP v4 signature packet (RFC 4880, section 5.2.3).
class RecordBase {
    private byte[] data = new byte[0];
    private int length;
    // the packet body; the hashed part runs from 0 to hashedEnd
    byte[] body = new byte[0];
    int hashedEnd;
    int signatureType, hashAlgorithm;
    BigInteger value;

    void reset() {
        data = body = new byte[0];
        length = hashedEnd = 0;
        value = null;
    }

    void setData(byte[] data, int length) {
        reset();
        this.data = Arrays.copyOf(data, length);
        this.length = length;
        int[] header = readHeader(this.data, 0);
        // Only a signature packet (tag 2) that fits and is version 4 loads. Anything else leaves
        // the record reset.
        if (header == null || header[0] != 2 || header[1] + header[2] > length || this.data[header[1]] != 4)
            return;
        body = Arrays.copyOfRange(this.data, header[1], header[1] + header[2]);
        // body[1] is the signature type, body[2] the public-key algorithm, body[3] the hash
        // algorithm.
        signatureType = body[1] & 0xFF;
        hashAlgorithm = body[3] & 0xFF;
        // The hashed subpackets start at 6, after their two-byte count at 4: a count of 10 gives
        // hashedEnd 16.
        hashedEnd = 6 + readShort(body, 4);
        // Skips the unhashed count and its data, then the two-byte hash prefix, to reach the first
        // MPI.
        int mpi = hashedEnd + 2 + readShort(body, hashedEnd) + 2;
        int bytes = (readShort(body, mpi) + 7) / 8;
        value = new BigInteger(1, Arrays.copyOfRange(body, mpi + 2, mpi + 2 + bytes));
    }

    byte[] getData() {
        return data;
    }

    int getLength() {
        return length;
    }

    // Writes a user id as a v4 certification hashes it: 0xB4, its length, its bytes.
    void writeField(String text, BinaryOutput out) {
        byte[] id = text.getBytes(StandardCharsets.UTF_8);
        out.write(0xB4);
        // The length is written as four bytes, big-endian.
        out.write(new byte[] {(byte) (id.length >>> 24), (byte) (id.length >>> 16), (byte) (id.length >>> 8), (byte) id.length}, 4);
        out.write(id, id.length);
    }

    // Writes the issuer's key id: subpacket 16, else the end of the issuer fingerprint (33).
    void writeIssuer(BinaryOutput out) {
        byte[] fromFingerprint = null;
        int unhashedEnd = hashedEnd + 2 + (body.length > 0 ? readShort(body, hashedEnd) : 0);
        for (int pos = 6; pos < unhashedEnd; ) {
            if (pos == hashedEnd)
                pos += 2;
            int[] sp = Subpacket.locate(body, pos);
            if (sp[0] == 16) {
                // Subpacket 16 wins at once, even after a 33 was seen.
                out.write(body, sp[1], 8);
                return;
            }
            if (sp[0] == 33)
                fromFingerprint = Arrays.copyOfRange(body, sp[2] - 8, sp[2]);
            pos = sp[2];
        }
        if (fromFingerprint != null)
            out.put(fromFingerprint);
    }

    // The tag, body start and body length of the packet at pos, in either header format; null if it is not one.
    static int[] readHeader(byte[] d, int pos) {
        // Bit 7 must be set in a packet tag.
        if (pos >= d.length || (d[pos] & 0x80) == 0)
            return null;
        int ctb = d[pos] & 0xFF;
        if ((ctb & 0x40) == 0) {
            // Old format: the tag is in bits 5-2 and the length type in bits 1-0. Type 0 takes 1
            // byte, 1 takes 2, and 2 and 3 take 4.
            int lenType = ctb & 3, n = lenType == 0 ? 1 : lenType == 1 ? 2 : 4;
            int len = n == 1 ? d[pos + 1] & 0xFF : n == 2 ? readShort(d, pos + 1) : readInt(d, pos + 1);
            return new int[] {(ctb >> 2) & 0xF, pos + 1 + n, len};
        }
        int first = d[pos + 1] & 0xFF;
        if (first < 192)
            return new int[] {ctb & 0x3F, pos + 2, first};
        if (first < 224)
            return new int[] {ctb & 0x3F, pos + 3, ((first - 192) << 8) + (d[pos + 2] & 0xFF) + 192};
        // Any first byte from 224 up reads the four bytes after it.
        return new int[] {ctb & 0x3F, pos + 6, readInt(d, pos + 2)};
    }

    static int readShort(byte[] d, int pos) {
        return (d[pos] & 0xFF) << 8 | (d[pos + 1] & 0xFF);
    }

    static int readInt(byte[] d, int pos) {
        // Values of 2^31 and up come out negative.
        return (d[pos] & 0xFF) << 24 | (d[pos + 1] & 0xFF) << 16 | readShort(d, pos + 2);
    }
}
