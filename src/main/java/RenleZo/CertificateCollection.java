package RenleZo;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

// The base of certificate stores: the certificates held (StoredCertificate), the selection,
// and readers of a certificate's fields from its DER encoding.
abstract class CertificateCollection {
    Vector<StoredCertificate> certificates = new Vector<>();
    String selectedSubject;
    byte[] selectedEncoded;

    /**
     * Every getter below parses the DER anew through this call.
     */
    static X509Certificate x509(CertificateData cert) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(getEncoded(cert)));
        } catch (CertificateException e) {
            // A certificate that does not parse becomes ProtocolException 270.
            throw new ProtocolException(270, "Invalid certificate: " + e.getMessage());
        }
    }

    static byte[] getEncoded(CertificateData cert) {
        return cert.content.bytes;
    }

    static String getSubject(CertificateData cert) {
        return x509(cert).getSubjectX500Principal().getName();
    }

    static String getIssuer(CertificateData cert) {
        return x509(cert).getIssuerX500Principal().getName();
    }

    static Date getEffectiveDate(CertificateData cert) {
        return x509(cert).getNotBefore();
    }

    static Date getExpirationDate(CertificateData cert) {
        return x509(cert).getNotAfter();
    }

    static String getExtendedKeyUsage(CertificateData cert) {
        try {
            List<String> usage = x509(cert).getExtendedKeyUsage();
            // No extended key usage extension gives "", otherwise the OIDs joined by commas.
            return usage == null ? "" : String.join(",", usage);
        } catch (CertificateException e) {
            // An extension that cannot be parsed also gives "".
            return "";
        }
    }

    static String getPublicKey(CertificateData cert) {
        // The hex of the public key's encoding.
        return HexUtils.toHex(x509(cert).getPublicKey().getEncoded());
    }

    static String getPublicKeyAlgorithm(CertificateData cert) {
        return x509(cert).getPublicKey().getAlgorithm();
    }

    static int getKeyLength(CertificateData cert) {
        Object key = x509(cert).getPublicKey();
        // RSA gives the modulus bits, for example 2048.
        if (key instanceof RSAPublicKey)
            return ((RSAPublicKey) key).getModulus().bitLength();
        // EC gives the field size, for example 256 for P-256.
        if (key instanceof ECPublicKey)
            return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
        // Any other key type gives 0.
        return 0;
    }

    static String getSerialNumber(CertificateData cert) {
        // Upper-case hex with no leading zeros, for example 4096 gives "1000".
        return x509(cert).getSerialNumber().toString(16).toUpperCase();
    }

    static String getSignatureAlgorithm(CertificateData cert) {
        return x509(cert).getSigAlgName();
    }

    // the key usage bits, digitalSignature (0) as the lowest
    static int getUsageFlags(CertificateData cert) {
        boolean[] usage = x509(cert).getKeyUsage();
        int flags = 0;
        // No key usage extension gives 0; digitalSignature and keyEncipherment (bits 0 and 2) give
        // 5.
        for (int i = 0; usage != null && i < usage.length; i++)
            flags |= usage[i] ? 1 << i : 0;
        return flags;
    }

    static String getSubjectAltNames(CertificateData cert) {
        try {
            List<String> names = new ArrayList<>();
            if (x509(cert).getSubjectAlternativeNames() != null)
                for (List<?> name : x509(cert).getSubjectAlternativeNames())
                    names.add(String.valueOf(name.get(1)));
            return String.join(",", names);
        } catch (CertificateException e) {
            // An extension that cannot be parsed gives "".
            return "";
        }
    }
}
