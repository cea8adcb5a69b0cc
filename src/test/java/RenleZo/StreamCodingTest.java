package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.FinishableOutputStream;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.UnsupportedOptionsException;
import org.tukaani.xz.rangecoder.RangeDecoderFromStream;

class StreamCodingTest {
    private static byte[] decode(byte[] packed, byte props) throws Exception {
        Lzma2Decoder decoder = new Lzma2Decoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // LZMA2 takes a single property byte that encodes the dictionary size.
        decoder.setProperties(new byte[] {props});
        decoder.setInput(0, new InputItem(new ByteArrayInputStream(packed)));
        decoder.setOutput(0, new OutputItem(out));
        decoder.code();
        return out.toByteArray();
    }

    @Test
    void lzma2DecodesWhatXzEncoded() throws Exception {
        byte[] plain = "Lorem ipsum dolor sit amet, lorem ipsum. ".repeat(500).getBytes();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        LZMA2Options options = new LZMA2Options();
        options.setDictSize(1 << 20);
        FinishableOutputStream lzma2 = options.getOutputStream(new FinishableWrapperOutputStream(packed));
        lzma2.write(plain);
        lzma2.finish();
        // 2 << (18 / 2 + 11) = 1 MiB
        assertArrayEquals(plain, decode(packed.toByteArray(), (byte) 18));
    }

    @Test
    void lzma2RejectsBadProperties() {
        // The decoder wraps xz's UnsupportedOptionsException in a ProtocolException with this
        // message.
        ProtocolException e = assertThrows(ProtocolException.class, () -> decode(new byte[0], (byte) 40));
        assertInstanceOf(UnsupportedOptionsException.class, e.getCause());
        assertEquals("Unsupported LZMA2 properties", e.getMessage());
    }

    @Test
    void rangeEncoderOutputDecodesWithXz() throws Exception {
        // A fixed seed keeps the sequence repeatable, and about 80% zeros lets the adaptive
        // probabilities shift.
        Random random = new Random(7);
        int[] bits = new int[2000];
        for (int i = 0; i < bits.length; i++)
            bits[i] = random.nextInt(10) < 8 ? 0 : 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RangeEncoder encoder = new RangeEncoder();
        encoder.setOutput(out);
        encoder.resetState();
        // Encoder and decoder must start from the same initial probabilities and use the slots in
        // the same order, i % 4.
        short[] probs = new short[4];
        RangeEncoder.initProbs(probs);
        for (int i = 0; i < bits.length; i++)
            encoder.encodeBit(probs, i % 4, bits[i]);
        // 0x2A5F1 fits in the 20 direct bits.
        encoder.encodeDirectBits(0x2A5F1, 20);
        // flushBits must come last so that every coded bit reaches out before decoding.
        encoder.flushBits();

        RangeDecoderFromStream decoder = new RangeDecoderFromStream(new ByteArrayInputStream(out.toByteArray()));
        short[] dprobs = new short[4];
        RangeEncoder.initProbs(dprobs);
        for (int i = 0; i < bits.length; i++)
            assertEquals(bits[i], decoder.decodeBit(dprobs, i % 4), "bit " + i);
        assertEquals(0x2A5F1, decoder.decodeDirectBits(20));
    }

    @Test
    void maxStreamsRoundTripsEachVarIntLength() {
        // One value per QUIC varint length: below 2^6, 2^14, 2^30 and 2^62, giving 1, 2, 4 and 8
        // bytes.
        for (long count : new long[] {37, 15293, 494878333, 151288809941952652L}) {
            FrameBuffer buf = new FrameBuffer();
            MaxStreamsFrame frame = new MaxStreamsFrame();
            frame.maxStreams = count;
            frame.write(buf);
            // write puts the frame type, 18, before the count, so it is read off first.
            assertEquals(18, buf.readVarInt());
            MaxStreamsFrame read = new MaxStreamsFrame();
            read.read(buf);
            assertEquals(count, read.maxStreams);
        }
        assertEquals("MAX_STREAMS: (MaxStreams: 5)", new MaxStreamsFrame() {{ maxStreams = 5; }}.toString());
    }

    @Test
    void chunkedBodyCompletesAcrossTwoPieces() throws Exception {
        // The first piece ends inside the 6-byte chunk and is consumed whole.
        byte[] first = "5\r\nhello\r\n6;x=1\r\n wo".getBytes();
        byte[] second = "rld\r\n0\r\nX-Tail: 1\r\n\r\nNEXT".getBytes();
        BinaryBody body = new BinaryBody();
        assertEquals(first.length, body.readFrom(first, 0));
        assertFalse(body.done);
        // The second piece is read up to the blank line after the trailer, leaving the 4 bytes of
        // "NEXT" for the caller.
        assertEquals(second.length - 4, body.readFrom(second, 0));
        assertTrue(body.done);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        body.writeTo(written::writeBytes);
        // writeTo emits the body as received, including the chunk extension and the trailer.
        assertEquals("5\r\nhello\r\n6;x=1\r\n world\r\n0\r\nX-Tail: 1\r\n\r\n", written.toString());
        // A size line that isn't hex is rejected.
        assertThrows(ProtocolError.class, () -> new BinaryBody().readFrom("zz\r\n".getBytes(), 0));
    }
}
