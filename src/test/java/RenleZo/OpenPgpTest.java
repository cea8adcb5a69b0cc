package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

// Alice and Bob are RSA 1024 keys made by gpg; alice.pgp is `gpg --export` of Alice,
// the *-revoke.sig files their de-armoured revocation certificates, alice-message.sig a detached signature.
class OpenPgpTest {
    /**
     * Alice's v4 fingerprint. Its last 16 hex digits are her key ID.
     */
    private static final String ALICE = "E5B34FC2446CC80352A857AC6AB67E79CEB0508B";

    private static byte[] resource(String name) throws Exception {
        return OpenPgpTest.class.getResourceAsStream("/" + name).readAllBytes();
    }

    private static RecordBase record(String name) throws Exception {
        byte[] data = resource(name);
        RecordBase record = new RecordBase();
        record.setData(data, data.length);
        return record;
    }

    private static PublicKeyState load(byte[] key) {
        PublicKeyPacket packet = new PublicKeyPacket();
        packet.setData(key, key.length);
        PublicKeyState state = new PublicKeyState();
        state.load(null, packet);
        return state;
    }

    /**
     * status is private, so it is read by reflection.
     */
    private static int status(PublicKeyState state) throws Exception {
        Field field = PublicKeyState.class.getDeclaredField("status");
        field.setAccessible(true);
        return field.getInt(state);
    }

    @Test
    void publicKeyStateAnswersWhatGpgPrints() throws Exception {
        PublicKeyState state = load(resource("alice.pgp"));
        assertTrue(state.hasCompleteKey());
        assertEquals(ALICE, state.getFingerprint());
        // The key ID is the low 64 bits of the fingerprint.
        assertEquals("6AB67E79CEB0508B", state.getRevocationData());
        assertEquals(1024, state.getKeyBits());
        assertEquals(1796929722L, state.getPublicKey().getTimestamp());
        // The first 100 bytes cut the key short, so it must not count as complete.
        assertFalse(load(Arrays.copyOf(resource("alice.pgp"), 100)).hasCompleteKey());
        // the key packet of a gpg-made Ed25519 key
        assertEquals(255, load(java.util.HexFormat.of().parseHex("9833046b1b292416092b06010401da470f01010740f4c936"
                + "56272bda0ae986ef92d03853885c507aff6a6ace8915eededf59dd63d0")).getKeyBits());
    }

    @Test
    void checkRevocation() throws Exception {
        PublicKeyState state = load(resource("alice.pgp"));
        // Bob's revocation leaves Alice's key at status 0, while her own moves it to 2.
        state.checkRevocation(record("bob-revoke.sig"));
        assertEquals(0, status(state));
        state.checkRevocation(record("alice-revoke.sig"));
        assertEquals(2, status(state));

        byte[] altered = resource("alice-revoke.sig");
        // Flipping one bit near the end corrupts the signature, which must fail with code 119.
        altered[altered.length - 5] ^= 1;
        RecordBase forged = new RecordBase();
        forged.setData(altered, altered.length);
        ProtocolException e = assertThrows(ProtocolException.class, () -> load(resource("alice.pgp")).checkRevocation(forged));
        assertEquals(119, e.getCode());

        // a key exported with its revocation is revoked already
        byte[] key = resource("alice.pgp"), revocation = resource("alice-revoke.sig");
        // The first 143 bytes of the export are followed by Alice's revocation, and the rest of
        // the export is dropped.
        byte[] revoked = Arrays.copyOf(key, 143 + revocation.length);
        System.arraycopy(revocation, 0, revoked, 143, revocation.length);
        PublicKeyState revokedState = load(revoked);
        revokedState.checkRevocation(record("bob-revoke.sig"));
        // A revocation inside the key gives status 4, and checking Bob's revocation leaves it
        // there.
        assertEquals(4, status(revokedState));
    }

    @Test
    void issuerFingerprintSubpacketReadsAndWritesBack() throws Exception {
        RecordBase signature = record("alice-message.sig");
        IssuerFingerprintSubpacket subpacket = new IssuerFingerprintSubpacket();
        // In a v4 signature the hashed subpackets start at offset 6, after the version, type, two
        // algorithm bytes and the two-byte length. read returns the offset just past the
        // subpacket.
        int end = subpacket.read(signature.body, 6);
        assertEquals(ALICE, HexUtils.toHex(Arrays.copyOf(subpacket.getFingerprintBytes(), subpacket.getFingerprintLength())));
        BinaryOutput out = new BinaryOutput();
        subpacket.write(out);
        // write must reproduce exactly the bytes that were read.
        assertArrayEquals(Arrays.copyOfRange(signature.body, 6, end), out.toByteArray());
        String text = subpacket.toString();
        assertTrue(text.contains("Version: 4"), text);
        assertTrue(text.contains("Issuer Fingerprint: " + ALICE), text);
        // The subpacket at end is of another type and must be refused.
        assertThrows(CodedException.class, () -> new IssuerFingerprintSubpacket().read(signature.body, end));
    }
}
