package RenleZo;

import java.nio.charset.StandardCharsets;

// A relative distinguished name: a SET holding one attribute type (an OID) and its value (a UTF8String).
class RelativeDistinguishedName extends AsnElement {
    String type;
    String value;

    @Override
    public void encode(AsnBuffer outputBuffer) {
        outputBuffer.write(AsnBuffer.tlv(0x31, AsnBuffer.tlv(0x30, AsnBuffer.oid(type),
                AsnBuffer.tlv(0x0C, value.getBytes(StandardCharsets.UTF_8)))));
    }
}
