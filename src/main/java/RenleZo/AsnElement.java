package RenleZo;

// An element of an ASN.1 structure that encodes itself in DER.
abstract class AsnElement {
    /**
     * Writes this element's DER encoding into outputBuffer.
     */
    public abstract void encode(AsnBuffer outputBuffer) throws ProtocolException;
}
