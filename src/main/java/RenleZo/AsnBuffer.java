package RenleZo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

// DER output: what is written can be given a tag and length in front; and the reading of DER headers.
class AsnBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    void write(byte[] data) {
        out.writeBytes(data);
    }

    // Puts the tag and the DER length of all that is written so far in front of it.
    void writeHeader(int tag) {
        // Wraps everything written so far; a second call nests it under another tag.
        byte[] body = out.toByteArray();
        out.reset();
        out.write(tag);
        int len = body.length;
        if (len < 128) {
            out.write(len);
        } else {
            // n is the count of length bytes: len 200 gives 1 (0x81 0xC8), len 300 gives 2 (0x82
            // 0x01 0x2C).
            int n = (39 - Integer.numberOfLeadingZeros(len)) / 8;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--)
                out.write(len >>> (8 * i));
        }
        out.writeBytes(body);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    // The parts joined under one tag.
    static byte[] tlv(int tag, byte[]... parts) {
        AsnBuffer buf = new AsnBuffer();
        for (byte[] part : parts)
            buf.write(part);
        buf.writeHeader(tag);
        return buf.toByteArray();
    }

    // The tag, content start and content end of the element at pos.
    static int[] readHeader(byte[] d, int pos) {
        int tag = d[pos] & 0xFF, len = d[pos + 1] & 0xFF, start = pos + 2;
        // A length byte above 0x80 counts the length bytes that follow, high byte first.
        if (len > 0x80) {
            int n = len & 0x7F;
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (d[start++] & 0xFF);
        }
        if (start + len > d.length)
            throw new IllegalArgumentException("Element runs past the data.");
        // The end is exclusive: the content is d[start, end).
        return new int[] {tag, start, start + len};
    }

    static byte[] oid(String dotted) {
        String[] arcs = dotted.split("\\.");
        AsnBuffer buf = new AsnBuffer();
        // The first two arcs share one subidentifier, 40 * first + second, so 1.2.840 starts with
        // 42.
        for (int i = 1; i < arcs.length; i++) {
            BigInteger arc = new BigInteger(arcs[i]);
            if (i == 1)
                arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
            // Base-128 groups, at least one so arc 0 still writes 0x00; 840 takes two, 0x86 0x48.
            int groups = Math.max(1, (arc.bitLength() + 6) / 7);
            byte[] enc = new byte[groups];
            for (int g = 0; g < groups; g++)
                enc[g] = (byte) (arc.shiftRight(7 * (groups - 1 - g)).intValue() & 0x7F | (g < groups - 1 ? 0x80 : 0));
            buf.write(enc);
        }
        // 6 is the universal OBJECT IDENTIFIER tag.
        buf.writeHeader(6);
        return buf.toByteArray();
    }

    static String readOid(byte[] d, int[] element) {
        StringBuilder sb = new StringBuilder();
        long arc = 0;
        for (int i = element[1]; i < element[2]; i++) {
            arc = (arc << 7) | (d[i] & 0x7F);
            // A set high bit means more groups of this arc follow.
            if ((d[i] & 0x80) != 0)
                continue;
            if (sb.length() == 0)
                sb.append(Math.min(arc / 40, 2)).append('.').append(arc - 40 * Math.min(arc / 40, 2));
            else
                sb.append('.').append(arc);
            arc = 0;
        }
        return sb.toString();
    }
}
