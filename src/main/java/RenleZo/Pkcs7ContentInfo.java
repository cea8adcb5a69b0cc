package RenleZo;

// A PKCS#7 ContentInfo (RFC 2315): the content type and the [0] EXPLICIT content, read from and written to DER.
class Pkcs7ContentInfo {
    static final String SIGNED_DATA = "1.2.840.113549.1.7.2";

    EncodedValue contentType = new EncodedValue();
    ExplicitContent content;

    Pkcs7ContentInfo() {
        // A new ContentInfo defaults to signedData.
        contentType.value = SIGNED_DATA;
    }

    // Reads a DER ContentInfo; content.value is the SignedData when it holds one.
    void parse(byte[] der) {
        content = new ExplicitContent();
        try {
            // Each header result is used as [tag, start of content, end].
            int[] seq = AsnBuffer.readHeader(der, 0);
            int[] type = AsnBuffer.readHeader(der, seq[1]);
            // If the input is not a SEQUENCE that starts with an OID, content keeps no value.
            if (seq[0] != 0x30 || type[0] != 6)
                return;
            contentType.value = AsnBuffer.readOid(der, type);
            // The content is read only when bytes follow the OID inside the sequence and the type
            // is signedData.
            if (type[2] < seq[2] && SIGNED_DATA.equals(contentType.value))
                content.value = SignedData.parse(der, AsnBuffer.readHeader(der, type[2])[1]);
        } catch (RuntimeException e) {
            // not DER: there is no content
            content.value = null;
        }
    }

    byte[] encode() {
        // Without present content, the sequence holds only the OID. Otherwise the [0] wrapper
        // holds the SignedData re-encoded, or the raw bytes.
        byte[] body = content == null || !content.present ? new byte[0]
                : AsnBuffer.tlv(0xA0, content.value instanceof SignedData ? ((SignedData) content.value).encode() : content.bytes);
        return AsnBuffer.tlv(0x30, AsnBuffer.oid((String) contentType.value), body);
    }
}
