package RenleZo;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

// The engine behind CertificateStore: its settings, and a store of the P7B types,
// 11 (the blob is a file name) and 12 (the blob is the P7B), kept by Pkcs7CertificateStore.
class CertificateStoreEngine extends ComponentEngine {
    static final int P7B_FILE = 11, P7B_BLOB = 12;

    private final CertificateEventSink sink;
    private byte[] storeBlob = new byte[0], privateKeyBlob = new byte[0], keyPassword = new byte[0], password = new byte[0];
    private Pkcs7CertificateStore store;
    private CertificateInfo selected;

    CertificateStoreEngine(CertificateEventSink sink, Object owner) {
        super(owner, ProtocolException::new);
        this.sink = sink;
        // Set before set(), so storing the default StoreType raises no message. StoreType must
        // exist, because config() rejects names never set.
        initializing = true;
        set("StoreType", P7B_BLOB);
    }

    @Override
    void changed(String name, String value) {
        // Every later change reaches the sink as "name=value" with code 0.
        sink.fireMessage(0, name + "=" + value);
    }

    // Settings are set on the engine itself.
    CertificateStoreEngine getWrapper() {
        return this;
    }

    String getCharset() {
        return "UTF-8";
    }

    private int storeType() {
        // Stored as text and parsed on each call.
        return Integer.parseInt(config("StoreType"));
    }

    // The certificates of the store blob, loaded once.
    private Pkcs7CertificateStore store() {
        int type = storeType();
        // The type is checked before the cached store is returned, so a bad StoreType throws even
        // with a store loaded.
        if (type != P7B_FILE && type != P7B_BLOB)
            throw new ProtocolException(280, "Store type " + type + " is not supported.");
        if (store == null) {
            store = new Pkcs7CertificateStore();
            // For P7B_FILE the blob is a UTF-8 path; a file that does not exist yields an empty
            // store rather than an error.
            if (storeBlob.length > 0 && (type == P7B_BLOB || Files.exists(Paths.get(ByteUtils.bytesToString(storeBlob)))))
                store.addCertificateBlob(type, storeBlob, new String(password));
        }
        return store;
    }

    // Makes a self-signed certificate with a new key, adds it to the store and selects it.
    void generate(CertificateTemplate template) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(template.keySize);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name(template.subject);
            Date now = new Date();
            // The serial is the current time in milliseconds, and subject and issuer are the same
            // name. Validity is days times 86400000 ms, so 365 days end 31536000000 ms after now.
            byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), now,
                    new Date(now.getTime() + template.days * 86400000L), name, pair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
            Pkcs7ContentInfo p7 = Pkcs7CertificateStore.createEmptyPkcs7();
            Pkcs7CertificateStore.appendCertificate(p7, der);
            // store() runs first so that the store field used on the next line is not null.
            store().addCertificateBlob(P7B_BLOB, p7.encode(), null);
            // a subject of "" selects by the encoding alone
            selected = store.getCertificate("", der);
            // The private key's encoding is kept both on the engine and on the selected
            // certificate.
            privateKeyBlob = pair.getPrivate().getEncoded();
            selected.setPrivateKey(privateKeyBlob);
            sink.fireMessage(0, "Generated the certificate " + selected.subject + ".");
        } catch (GeneralSecurityException | IOException | OperatorCreationException e) {
            throw new ProtocolException(e);
        }
    }

    // A property of the selected certificate, else a setting.
    String getStringProperty(String name) {
        String value = selected == null ? null : selected.getProperty(name);
        // A name that is neither a property nor a setting already set makes config() throw error
        // 101.
        return value != null ? value : config(name);
    }

    // The certificates as a P7B.
    byte[] getEncoded() {
        Pkcs7ContentInfo p7 = Pkcs7CertificateStore.createEmptyPkcs7();
        // Only certificates are written; no private key goes into the P7B.
        for (StoredCertificate cert : store().certificates)
            Pkcs7CertificateStore.appendCertificate(p7, cert.certificate.content.bytes);
        return p7.encode();
    }

    // Writes the store in its type: the blob, or the file the blob names.
    void flush() {
        byte[] p7b = getEncoded();
        // For P7B_FILE, storeBlob holds the path; for the blob type, storeBlob itself is replaced.
        if (storeType() == P7B_FILE) {
            try {
                Files.write(Paths.get(ByteUtils.bytesToString(storeBlob)), p7b);
            } catch (IOException e) {
                throw new ProtocolException(304, "Could not write file (" + ByteUtils.bytesToString(storeBlob) + ").");
            }
        } else {
            storeBlob = p7b;
        }
        // Reached only after a successful write; a failed write throws 304 first.
        sink.fireProgress(p7b.length, 100);
    }

    void setStoreType(int type) {
        set("StoreType", type);
        // The cached store is dropped so that the next store() call reloads under the new type.
        store = null;
    }

    void setStoreBlob(byte[] blob) {
        storeBlob = blob;
        // The cached store is dropped so that the next store() call reads the new blob.
        store = null;
    }

    void setPrivateKeyBlob(byte[] blob) {
        privateKeyBlob = blob;
    }

    void setKeyPassword(byte[] password) {
        keyPassword = password;
    }

    void setPassword(byte[] password) {
        // Does not drop the cached store, so a new password applies only when the store is next
        // loaded.
        this.password = password;
    }

    void setMode(int mode) {
        set("Mode", mode);
    }

    void setStrictMode(boolean value) {
        set("StrictMode", value);
    }

    void setAlias(String alias) {
        set("Alias", alias);
    }

    void setSecret(String secret) {
        set("Secret", secret);
    }

    void setStorePassword(String value) {
        set("StorePassword", value);
    }

    void setImportPrivateKey(boolean value) {
        set("ImportPrivateKey", value);
    }

    void setAllowChainImportNonCA(boolean value) {
        set("AllowChainImportNonCA", value);
    }

    void setAcceptDoNotResolve(boolean value) {
        set("AcceptDoNotResolve", value);
    }

    void setSkipFileExists(boolean value) {
        set("SkipFileExists", value);
    }
}
