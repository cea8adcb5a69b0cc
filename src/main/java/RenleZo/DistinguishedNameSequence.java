package RenleZo;

/**
 * DistinguishedNameSequence
 * 
 */
class DistinguishedNameSequence extends AsnCollection {
	/**
	 * Constructor.
	 * 
	 */
	public DistinguishedNameSequence() {
		super();
		// Set after super() so it replaces the collection's default tag.
		tag = 49;
	}

	/**
	 * @see AsnCollection#encode(AsnBuffer)
	 */
	@Override
	public void encode(AsnBuffer outputBuffer) throws ProtocolException {
		// internal storage
		AsnBuffer valBuf = new AsnBuffer();

		// write each of the elements
		for (int i = 0; i < elements.size(); i++) {
			// Any element that is not a RelativeDistinguishedName aborts the encode before
			// anything reaches outputBuffer.
			if (elements.get(i) instanceof RelativeDistinguishedName)
				((RelativeDistinguishedName) elements.get(i)).encode(valBuf);
			else
				throw new ProtocolException(222,
						"Type validation error in RDNSequence.");
		}

		// write the tag & length
		valBuf.writeHeader(tag);

		// put into saved buffer
		outputBuffer.write(valBuf.toByteArray());
	}

	/**
	 * @see AsnCollection#createElement()
	 */
	@Override
	protected AsnElement createElement() {
		// Decoded elements are built as RelativeDistinguishedName, the only type encode accepts.
		return new RelativeDistinguishedName();
	}
}
