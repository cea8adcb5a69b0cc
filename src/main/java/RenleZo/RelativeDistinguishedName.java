package RenleZo;

import java.nio.charset.StandardCharsets;

// A relative distinguished name: a SET holding one attribute type (an OID) and its value, a UTF8String,
// or a PrintableString for countryName and serialNumber.
class RelativeDistinguishedName extends AsnElement {
    String type;
    String value;

    @Override
    public void encode(AsnBuffer outputBuffer) {
        // countryName and serialNumber take PrintableString (0x13) and all others UTF8String
        // (0x0C). The value is UTF-8 bytes either way, inside a SEQUENCE (0x30) in a SET (0x31).
        int tag = type.equals("2.5.4.6") || type.equals("2.5.4.5") ? 0x13 : 0x0C;
        outputBuffer.write(AsnBuffer.tlv(0x31, AsnBuffer.tlv(0x30, AsnBuffer.oid(type),
                AsnBuffer.tlv(tag, value.getBytes(StandardCharsets.UTF_8)))));
    }
}
