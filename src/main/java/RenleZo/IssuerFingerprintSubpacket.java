package RenleZo;

/**
 * Signature subpacket holding the issuer's key fingerprint.
 */
class IssuerFingerprintSubpacket extends Subpacket {

	private int version;
	private BinaryOutput fingerprint = new BinaryOutput();

	public IssuerFingerprintSubpacket() {
		// The version defaults to 4 until readBody replaces it.
		init(33, 4, false);
		version = 4;
		format = 3;
	}

	public byte[] getFingerprintBytes() {
		return fingerprint.getBytes();
	}

	public int getFingerprintLength() {
		return fingerprint.size();
	}

	@Override
	protected void writeBody(BinaryOutput out) throws CodedException {
		// The body is one version byte followed by the fingerprint bytes.
		out.write((char)(version & 0xFF));
		out.write(fingerprint.getBytes(), fingerprint.size());
	}

	@Override
	protected void readBody() throws CodedException {
		version = readUnsignedByte(1);
		// The buffer is reset so that reading again replaces the fingerprint. All bytes after the
		// version byte become the fingerprint.
		fingerprint.reset();
		readRemaining(fingerprint, -1);
	}

	@Override
	public String toString() {
		super.toString();
		output.append("\r\n\t\t\t" + "Version: ");
		output.append(version);
		output.append("\r\n\t\t\t" + "Issuer Fingerprint: ");
		HexFormat.appendHex(getFingerprintBytes(), getFingerprintLength(), output);
		return output.getText();
	}

}
