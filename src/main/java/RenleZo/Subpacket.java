package RenleZo;

import java.util.Arrays;

// An OpenPGP signature subpacket (RFC 4880, section 5.2.3.1): its length, type and body.
abstract class Subpacket {
    int type, length;
    boolean critical;
    // how many tabs indent the lines toString writes
    int format;
    // the text toString builds
    BinaryOutput output = new BinaryOutput();
    private byte[] data = new byte[0];
    private int pos;

    void init(int type, int length, boolean critical) {
        this.type = type;
        this.length = length;
        this.critical = critical;
    }

    protected abstract void writeBody(BinaryOutput out) throws CodedException;

    protected abstract void readBody() throws CodedException;

    // Reads the subpacket at pos of buf and answers the position after it.
    int read(byte[] buf, int pos) throws CodedException {
        // sp holds the type, the offset just after the type byte, and the end of the subpacket.
        int[] sp = locate(buf, pos);
        if (sp[0] != type)
            throw new CodedException(120, "Subpacket type " + sp[0] + " is not " + type + ".");
        // The type byte sits just before the body; its high bit marks the subpacket critical.
        critical = (buf[sp[1] - 1] & 0x80) != 0;
        // data keeps the type byte at index 0, so body offsets start at 1 and length counts the
        // type byte.
        data = Arrays.copyOfRange(buf, sp[1] - 1, sp[2]);
        length = data.length;
        this.pos = 1;
        readBody();
        return sp[2];
    }

    void write(BinaryOutput out) throws CodedException {
        BinaryOutput body = new BinaryOutput();
        writeBody(body);
        // The length counts the type byte as well as the body, as the subpacket length does.
        int len = body.size() + 1;
        // One octet holds 0 to 191; two octets hold 192 to 8383. For 200: (8 >> 8) + 192 = 192,
        // then 8 & 0xFF = 8, and locate gives back (0 << 8) + 8 + 192 = 200.
        if (len < 192) {
            out.write(len);
        } else if (len < 8384) {
            out.write(((len - 192) >> 8) + 192);
            out.write((len - 192) & 0xFF);
        } else {
            // 255, then the length as four big-endian bytes.
            out.write(255);
            out.write(new byte[] {(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len}, 4);
        }
        out.write(type | (critical ? 0x80 : 0));
        out.write(body.getBytes(), body.size());
    }

    // Reads the byte at offset of the subpacket (0 is its type) and moves past it.
    int readUnsignedByte(int offset) throws CodedException {
        if (offset >= data.length)
            throw new CodedException(121, "Subpacket " + type + " is too short.");
        pos = offset + 1;
        return data[offset] & 0xFF;
    }

    // Copies count bytes, or all that remain when count is -1, to out.
    void readRemaining(BinaryOutput out, int count) throws CodedException {
        // A count of -1 takes everything from pos to the end.
        int n = count < 0 ? data.length - pos : count;
        if (pos + n > data.length)
            throw new CodedException(121, "Subpacket " + type + " is too short.");
        out.write(data, pos, n);
        pos += n;
    }

    @Override
    public String toString() {
        output.reset();
        // A format of 0 or 1 gives no indent.
        output.append("\r\n" + "\t".repeat(Math.max(format - 1, 0)) + "Subpacket " + type + (critical ? " (critical)" : ""));
        return output.getText();
    }

    // The type, body start and end of the subpacket at pos.
    static int[] locate(byte[] d, int pos) {
        int first = d[pos] & 0xFF;
        int lenBytes = first < 192 ? 1 : first < 255 ? 2 : 5;
        int len = first < 192 ? first : first < 255 ? ((first - 192) << 8) + (d[pos + 1] & 0xFF) + 192 : RecordBase.readInt(d, pos + 1);
        // The high bit of the type byte is the critical flag, so it is masked off the type.
        return new int[] {d[pos + lenBytes] & 0x7F, pos + lenBytes + 1, pos + lenBytes + len};
    }
}
