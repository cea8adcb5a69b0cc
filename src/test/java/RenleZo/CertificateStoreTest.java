package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// chain.p7b: leaf, root and intermediate (P-256 keys) made by openssl, in that order.
class CertificateStoreTest {
    /**
     * The subject string the store reports; the tests compare against it exactly.
     */
    private static final String LEAF = "CN=leaf.example.com,O=RenleZo Test";

    private static byte[] p7b() throws Exception {
        // Read fresh on every call. A missing resource fails with a NullPointerException.
        return CertificateStoreTest.class.getResourceAsStream("/chain.p7b").readAllBytes();
    }

    /**
     * The tests pass type 11 with the bytes of a file path and type 12 with the data itself.
     */
    private static Pkcs7CertificateStore load(int type, byte[] blob) {
        Pkcs7CertificateStore store = new Pkcs7CertificateStore();
        store.addCertificateBlob(type, blob, null);
        return store;
    }

    private static List<String> subjects(Pkcs7CertificateStore store) {
        List<String> subjects = new ArrayList<>();
        for (StoredCertificate cert : store.certificates)
            subjects.add(cert.name);
        return subjects;
    }

    /**
     * The JDK's own reader, used as an independent check on encoded output.
     */
    private static Collection<? extends Certificate> jdk(byte[] p7b) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(p7b));
    }

    @Test
    void pkcs7LoadsEachFormSortedFromRoot(@TempDir Path dir) throws Exception {
        // The MIME encoder wraps its lines, so the armored forms below carry multi-line bodies.
        String base64 = Base64.getMimeEncoder().encodeToString(p7b());
        Path file = Files.write(dir.resolve("chain.p7b"), p7b());
        // The expected order is root first, although the file holds leaf, root, intermediate.
        List<String> chain = List.of("CN=Test Root,O=RenleZo Test", "CN=Test Intermediate,O=RenleZo Test", LEAF);
        assertEquals(chain, subjects(load(12, p7b())));
        assertEquals(chain, subjects(load(12, ("-----BEGIN PKCS7-----\r\n" + base64 + "\r\n-----END PKCS7-----\r\n").getBytes())));
        // Text before the armor and the other header spelling must load as well.
        assertEquals(chain, subjects(load(12, ("Exported\n-----BEGIN PKCS #7 SIGNED DATA-----\n" + base64
                + "\n-----END PKCS #7 SIGNED DATA-----\n").getBytes())));
        assertEquals(chain, subjects(load(11, file.toString().getBytes())));

        // A missing file and unreadable bytes fail with different codes, which are asserted as
        // they stand.
        assertEquals(303, assertThrows(ProtocolException.class, () -> load(11, dir.resolve("none").toString().getBytes())).getCode());
        assertEquals(271, assertThrows(ProtocolException.class, () -> load(12, "not a certificate".getBytes())).getCode());
    }

    @Test
    void getCertificateFindsAndDescribes() throws Exception {
        Pkcs7CertificateStore store = load(12, p7b());
        // The lookup also records the chosen subject in selectedSubject, which is checked below.
        CertificateInfo leaf = store.getCertificate(LEAF, null);
        assertEquals(LEAF, leaf.subject);
        assertEquals("CN=Test Intermediate,O=RenleZo Test", leaf.issuer);
        assertEquals("BEEF", leaf.serialNumber);
        assertEquals("EC", leaf.publicKeyAlgorithm);
        assertEquals(256, leaf.keyLength);
        // The dates are compared with each other, not pinned to fixed values.
        assertTrue(leaf.expirationDate.after(leaf.effectiveDate));
        // Fingerprints are uppercase hex with colons, and they change whenever chain.p7b is
        // regenerated.
        assertEquals("E6:48:13:55:F9:97:A9:58:DA:66:A8:34:19:D0:A9:F7:F8:46:57:64", leaf.sha1Fingerprint);
        assertEquals("A0:7E:53:58:66:9C:88:7F:D7:BB:45:7B:F8:B0:88:AD:01:A2:1D:D8:5E:3A:30:66:F2:DB:02:B6:B0:CD:9C:D3", leaf.sha256Fingerprint);
        assertEquals("9F:23:51:A4:AB:2D:2F:6A:41:50:FC:C3:D8:F4:C1:BB", leaf.md5Fingerprint);
        assertEquals("leaf.example.com", leaf.subjectAltNames);
        assertNull(leaf.getProperty("PrivateKey"));
        assertEquals(LEAF, store.selectedSubject);

        // Matching ignores letter case and the spaces around = and the commas.
        assertEquals(LEAF, store.getCertificate(" cn = LEAF.example.com , o = renlezo test ", null).subject);
        // A bare word matches as part of a subject.
        assertEquals("CN=Test Intermediate,O=RenleZo Test", store.getCertificate("intermediate", null).subject);
        assertEquals(LEAF, store.getCertificate("*", null).subject);
        byte[] root = store.certificates.get(0).certificate.content.bytes;
        // With no name match, the certificate bytes passed in select the root.
        assertEquals("CN=Test Root,O=RenleZo Test", store.getCertificate("no such part", root).subject);
        // No match and no bytes gives an error.
        assertEquals(272, assertThrows(ProtocolException.class, () -> store.getCertificate("CN=Nobody", null)).getCode());
    }

    @Test
    void builtPkcs7LoadsAgain() throws Exception {
        // Certificates appended one by one must read back in the same number through the JDK.
        Pkcs7ContentInfo p7 = Pkcs7CertificateStore.createEmptyPkcs7();
        for (StoredCertificate cert : load(12, p7b()).certificates)
            Pkcs7CertificateStore.appendCertificate(p7, cert.certificate.content.bytes);
        assertEquals(3, ((SignedData) p7.content.value).certificates.size());
        byte[] encoded = p7.encode();
        assertEquals(3, jdk(encoded).size());
        assertEquals(LEAF, load(12, encoded).getCertificate("leaf", null).subject);

        byte[] root = load(12, p7b()).certificates.get(0).certificate.content.bytes;
        // Appending works on a parsed store (3 + 1 = 4) and on a bare Pkcs7ContentInfo (0 + 1 =
        // 1).
        Pkcs7ContentInfo loaded = new Pkcs7ContentInfo(), empty = new Pkcs7ContentInfo();
        loaded.parse(p7b());
        Pkcs7CertificateStore.appendCertificate(loaded, root);
        Pkcs7CertificateStore.appendCertificate(empty, root);
        assertEquals(4, jdk(loaded.encode()).size());
        assertEquals(1, jdk(empty.encode()).size());
    }

    @Test
    void certificateStoreGeneratesAndFlushes() throws Exception {
        List<String> heard = new ArrayList<>();
        CertificateStore store = new CertificateStore(new CertificateStoreListener() {
            public void onMessage(int code, String text) { heard.add(text); }
            public void onProgress(long bytes, int percent) { heard.add(percent + "%"); }
        });
        // A name's index in this list is its StoreType value, so P7BFILE is 11 and P7BBLOB is 12.
        String[] names = {"USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB",
                "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "P7BBLOB", "SSHPUBLIC_KEY_FILE",
                "PPKFILE", "PPKBLOB", "XMLFILE", "XMLBLOB", "JWKFILE", "JWKBLOB", "SECURITY_KEY", "BCFKSFILE", "BCFKSBLOB", "PKCS11"};
        for (int i = 0; i < names.length; i++) {
            // The names are given in lowercase, so the setter must match them without regard to
            // case.
            store.setStoreType(names[i].toLowerCase());
            assertEquals(String.valueOf(i), store.getStringProperty("StoreType"));
        }
        // An unknown type, an unknown property, and generate under the last type set, PKCS11, all
        // throw.
        assertThrows(RuntimeWrapperException.class, () -> store.setStoreType("P12"));
        assertThrows(RuntimeWrapperException.class, () -> store.getStringProperty("NoSuchProperty"));
        assertThrows(RuntimeWrapperException.class, store::generate);

        store.setStoreType("P7BBLOB");
        // Cleared so that only the events from generate are checked.
        heard.clear();
        store.generate();
        assertEquals("CN=RenleZo", store.getStringProperty("Subject"));
        Certificate cert = jdk(store.getEncoded()).iterator().next();
        // Sha1Fingerprint must be the SHA-1 of the DER that the store returns.
        assertEquals(CertUtils.digestHex("SHA1", cert.getEncoded()), store.getStringProperty("Sha1Fingerprint"));
        store.flush();
        assertEquals("CN=RenleZo", load(12, store.getEncoded()).getCertificate("*", null).subject);
        // generate reports one message and 100% progress, and flush adds nothing.
        assertEquals(List.of("Generated the certificate CN=RenleZo.", "100%"), heard);
    }

    @Test
    void generatingIntoAChainFileKeepsEveryCertificate(@TempDir Path dir) throws Exception {
        Path file = Files.write(dir.resolve("chain.p7b"), p7b());
        CertificateStoreEngine engine = new CertificateStoreEngine(new CertificateStore(), null);
        engine.setStoreType(CertificateStoreEngine.P7B_FILE);
        // For a file type, the blob holds the path.
        engine.setStoreBlob(file.toString().getBytes());
        engine.generate(new CertificateTemplate());
        assertEquals("CN=RenleZo", engine.getStringProperty("Subject"));
        engine.flush();
        // The generated certificate is added after the existing three, not in place of them.
        assertEquals(List.of("CN=Test Root,O=RenleZo Test", "CN=Test Intermediate,O=RenleZo Test", LEAF, "CN=RenleZo"),
                subjects(load(11, file.toString().getBytes())));
    }

    @Test
    void distinguishedNameSequenceEncodes() throws Exception {
        DistinguishedNameSequence dn = new DistinguishedNameSequence();
        // The OIDs of C, O and CN, so the X500Name below names the same parts.
        String[][] parts = {{"2.5.4.6", "FR"}, {"2.5.4.10", "Org"}, {"2.5.4.3", "Leaf"}};
        for (String[] part : parts) {
            RelativeDistinguishedName rdn = new RelativeDistinguishedName();
            rdn.type = part[0];
            rdn.value = part[1];
            dn.elements.add(rdn);
        }
        AsnBuffer out = new AsnBuffer();
        dn.encode(out);
        byte[] expected = new X500Name("C=FR,O=Org,CN=Leaf").getEncoded();
        // Only the first byte differs from the library's encoding; the rest must match byte for
        // byte.
        expected[0] = 49;
        assertArrayEquals(expected, out.toByteArray());

        // An element that is not a RelativeDistinguishedName makes encode fail.
        dn.elements.add(new DistinguishedNameSequence());
        assertEquals(222, assertThrows(ProtocolException.class, () -> dn.encode(new AsnBuffer())).getCode());
    }
}
