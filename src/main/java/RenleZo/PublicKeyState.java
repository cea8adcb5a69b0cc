/*
 * Holds a public key packet, its signature record and a status code. From these it derives encoded
 * strings: a fingerprint from the encoded key, and revocation data from the 8-byte key ID, both
 * produced by KeyEncoder into reusable buffers. checkRevocation moves the status according to a
 * revocation record. clone copies the packet data into a fresh instance.
 */
package RenleZo;

class PublicKeyState extends PublicKeyBase implements Cloneable {

    private RecordBase signature = new RecordBase();

    private PublicKeyPacket publicKey = new PublicKeyPacket();

    private int status;

    private BinaryOutput fingerprintBuf = new BinaryOutput();

    private BinaryOutput revocationBuf = new BinaryOutput();

    public PublicKeyState() {
        // Status starts at 1. load also sets it back to 1.
        this.status = 1;
        this.publicKey.reset();
        this.signature.reset();
    }

    /**
     * A null signature keeps the current signature record, while publicKey is required. Both copy
     * data and length rather than keeping the passed objects.
     */
    void load(RecordBase signature, PublicKeyPacket publicKey) {
        if (signature != null) {
            this.signature.setData(signature.getData(), signature.getLength());
        }
        this.publicKey.setData(publicKey.getData(), publicKey.getLength());
        this.status = 1;
    }

    public boolean hasCompleteKey() {
        // Only key state 32 counts as complete.
        return this.publicKey.getKeyState() == 32;
    }

    public PublicKeyPacket getPublicKey() {
        return this.publicKey;
    }

    public String getFingerprint() {
        // The buffer is reset on each call, so the returned string reflects only the current key.
        this.fingerprintBuf.reset();
        BinaryOutput output = new BinaryOutput();
        output.append(this.publicKey.getEncoded());
        KeyEncoder.encode(output.toByteArray(), output.length(), this.fingerprintBuf);
        return this.fingerprintBuf.asString();
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void appendSignatureBytes(BinaryOutput output) {
        output.putBytes(this.publicKey.getKeyId(), 8);
    }

    public String getRevocationData() {
        this.revocationBuf.reset();
        KeyEncoder.encode(this.publicKey.getKeyId(), 8, this.revocationBuf);
        return this.revocationBuf.asString();
    }

    public int getKeyBits() {
        return this.publicKey.getBitLength();
    }

    public void writeKeyData(BinaryOutput output) {
        output.put(this.publicKey.getKeyData());
    }

    public void addUserId(String text, BinaryOutput output) {
        this.signature.writeField(text, output);
    }

    /**
     * Returns true when the key's timestamp is later than the given time.
     */
    public boolean isExpiredAt(long time) {
        return this.publicKey.getTimestamp() > time;
    }

    public void checkRevocation(RecordBase revocation) {
        // Statuses 2 and 4 are final, so later calls leave them alone. Otherwise a revoked key
        // gives 4. A revocation whose issuer matches the 8-byte key ID and whose signature
        // verifies gives 2, and a non-matching issuer gives 0. A matching issuer with a bad
        // signature throws error 119 and leaves the status unchanged.
        if (this.status != 2 && this.status != 4) {
            if (KeyChecks.isRevoked(this.publicKey)) {
                this.status = 4;
            } else {
                BinaryOutput data = new BinaryOutput();
                revocation.writeIssuer(data);
                if (data.matches(this.publicKey.getKeyId(), 8)) {
                    if (!this.publicKey.verify(revocation, this.signature)) {
                        throw new ProtocolException(119, "Revocation signature is not valid!");
                    }
                    this.status = 2;
                } else {
                    this.status = 0;
                }
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone is built through the constructor and load instead of super.clone, so it gets
        // its own records and empty buffers. The status is copied after load, because load resets
        // it to 1.
        PublicKeyState result = new PublicKeyState();
        result.load(this.signature, this.publicKey);
        result.setStatus(this.status);
        return result;
    }
}
