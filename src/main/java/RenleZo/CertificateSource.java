package RenleZo;

// A source of certificates: blobs are added to it, and certificates found in it.
interface CertificateSource {
    /**
     * The engine passes P7B_FILE or P7B_BLOB; generate passes a null pwd.
     */
    void addCertificateBlob(int type, byte[] blob, String pwd);

    /**
     * generate passes "" as criteria together with the DER.
     */
    CertificateInfo getCertificate(String criteria, byte[] certificateData);
}
