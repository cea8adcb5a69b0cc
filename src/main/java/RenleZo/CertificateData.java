package RenleZo;

// A certificate as it stands in a PKCS#7 structure: its DER encoding.
class CertificateData {
    /**
     * CertificateCollection.getEncoded reads content.bytes as the DER encoding.
     */
    EncodedValue content;
}
