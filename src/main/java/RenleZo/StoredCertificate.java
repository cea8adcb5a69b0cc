package RenleZo;

/**
 * A plain holder; all fields stay null until assigned.
 */
class StoredCertificate {
    CertificateData certificate;
    String name;
    byte[] privateKey;
}
