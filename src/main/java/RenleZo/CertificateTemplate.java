package RenleZo;

// What a generated certificate is made of: a self-signed RSA certificate.
class CertificateTemplate {
    String subject = "CN=RenleZo";
    int keySize = 2048;
    /**
     * generate multiplies days by 86400000 ms; keySize goes to the RSA generator.
     */
    int days = 365;
}
