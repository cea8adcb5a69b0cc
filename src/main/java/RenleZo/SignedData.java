package RenleZo;

import java.util.Vector;

// A PKCS#7 SignedData (RFC 2315, section 9.1) as far as its certificates; it signs nothing.
class SignedData {
    Pkcs7ContentInfo encapsulatedContent = new Pkcs7ContentInfo();
    Vector<CertificateData> certificates = new Vector<>();

    SignedData() {
        encapsulatedContent.content = new ExplicitContent();
    }

    /**
     * Reads the outer SEQUENCE, then steps from child to child by each one's end offset.
     */
    static SignedData parse(byte[] d, int pos) {
        SignedData sd = new SignedData();
        int[] seq = AsnBuffer.readHeader(d, pos);
        // Starts at the version; the loop below moves past it.
        int[] element = AsnBuffer.readHeader(d, seq[1]);
        // version, digest algorithms, content info (its type is kept), then the [0] certificates
        for (int i = 0; i < 3; i++) {
            element = AsnBuffer.readHeader(d, element[2]);
            if (i == 1)
                sd.encapsulatedContent.contentType.value = AsnBuffer.readOid(d, AsnBuffer.readHeader(d, element[1]));
        }
        // Certificates are optional; without the [0] tag the result has none.
        if (element[0] != 0xA0)
            return sd;
        // Each certificate is kept as its whole encoded TLV, header included, so encode writes it
        // back byte for byte.
        for (int at = element[1]; at < element[2]; ) {
            int end = AsnBuffer.readHeader(d, at)[2];
            CertificateData cert = new CertificateData();
            cert.content = new EncodedValue();
            cert.content.setBytes(java.util.Arrays.copyOfRange(d, at, end));
            sd.certificates.add(cert);
            at = end;
        }
        return sd;
    }

    byte[] encode() {
        AsnBuffer certs = new AsnBuffer();
        for (CertificateData cert : certificates)
            certs.write(cert.content.bytes);
        certs.writeHeader(0xA0);
        // the content type is mandatory in DER whatever its flag says
        byte[] inner = AsnBuffer.tlv(0x30, AsnBuffer.oid((String) encapsulatedContent.contentType.value));
        // Version 1, an empty digest-algorithm set, the content info, the certificates, then an
        // empty signer-info set.
        return AsnBuffer.tlv(0x30, AsnBuffer.tlv(2, new byte[] {1}), AsnBuffer.tlv(0x31), inner, certs.toByteArray(), AsnBuffer.tlv(0x31));
    }
}
