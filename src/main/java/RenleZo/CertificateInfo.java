package RenleZo;

import java.lang.reflect.Field;
import java.util.Date;

// What is known of one certificate.
class CertificateInfo {
    byte[] encoded, privateKey;
    Date effectiveDate, expirationDate;
    String extendedKeyUsage, issuer, publicKey, name, publicKeyAlgorithm, serialNumber, signatureAlgorithm, subject,
            md5Fingerprint, sha1Fingerprint, sha256Fingerprint, subjectAltNames;
    int keyLength, usageFlags;

    // The property of that name (case aside) as text, or null if there is none.
    String getProperty(String name) {
        // Every declared field is a property by its own name, so fields must stay distinct when
        // case is ignored; "SerialNumber" finds serialNumber.
        for (Field field : CertificateInfo.class.getDeclaredFields())
            if (field.getName().equalsIgnoreCase(name)) {
                try {
                    Object value = field.get(this);
                    // Byte arrays, encoded and privateKey included, come back as hex. Other values
                    // go through String.valueOf, so keyLength 0 gives "0", not null, and dates
                    // take Date.toString.
                    return value == null ? null : value instanceof byte[] ? HexUtils.toHex((byte[]) value) : String.valueOf(value);
                } catch (IllegalAccessException e) {
                    // The fields are read from their own class, so this is not expected.
                    throw new IllegalStateException(e);
                }
            }
        // An unknown name gives null, so getStringProperty can fall back to a setting.
        return null;
    }

    byte[] getEncoded() {
        return encoded;
    }

    void setEncoded(byte[] encoded) {
        this.encoded = encoded;
    }

    void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }

    void setEffectiveDate(Date date) {
        this.effectiveDate = date;
    }

    void setExpirationDate(Date date) {
        this.expirationDate = date;
    }

    void setExtendedKeyUsage(String usage) {
        this.extendedKeyUsage = usage;
    }

    void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    void setName(String name) {
        this.name = name;
    }

    void setPublicKeyAlgorithm(String algorithm) {
        this.publicKeyAlgorithm = algorithm;
    }

    void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    void setSignatureAlgorithm(String algorithm) {
        this.signatureAlgorithm = algorithm;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    void setUsageFlags(int flags) {
        this.usageFlags = flags;
    }

    void setMd5Fingerprint(String fingerprint) {
        this.md5Fingerprint = fingerprint;
    }

    void setSha1Fingerprint(String fingerprint) {
        this.sha1Fingerprint = fingerprint;
    }

    void setSha256Fingerprint(String fingerprint) {
        this.sha256Fingerprint = fingerprint;
    }

    void setSubjectAltNames(String names) {
        this.subjectAltNames = names;
    }
}
