/*
 * Front end for a certificate store whose work is done by a CertificateStoreEngine created in the
 * constructor. Each setter forwards to the engine or to its current wrapper and rethrows the
 * engine's ProtocolException as an unchecked RuntimeWrapperException, so callers handle no checked
 * exceptions. The store also serves as the engine's event sink and passes message and progress
 * events to the optional listener.
 */
package RenleZo;

/**
 * This class manage certificates in a certificate store.
 */
public class CertificateStore implements CertificateEventSink {
    //-------------------------------------------------------------------
    // property definitions
    //-------------------------------------------------------------------

    /**
     * Return the raw blob where all certificates are stored in.
     *
     */
    public byte[] getEncoded() {
        // Delegates directly to the engine; this class keeps no copy of the blob.
        return engine.getEncoded();
    }

    /**
     * Set the password used to read or write the certificate store.
     *
     */
    public void setPassword(String password) {
        try {
            // Encodes the text with the platform default charset, unlike setKeyPassword, which
            // uses the engine's charset; a null password throws a NullPointerException before the
            // engine is reached.
            engine.getWrapper().setPassword(password.getBytes());
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    /**
     * Set the password of the private key of the certificate in the store.
     *
     */
    public void setKeyPassword(String password) {
        try {
            engine.setKeyPassword(ByteUtils.toBytes(password, engine.getCharset()));
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    /**
     * Set the alias name of the private key.
     *
     */
    public void setAlias(String alias) {
        try {
            engine.getWrapper().setAlias(alias);
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    /**
     * Set the secret of the current selected wrapper.
     *
     */
    public void setSecret(String secret) {
        try {
            engine.getWrapper().setSecret(secret);
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    /**
     * Set the store type.
     *
     */
    public void setOption(int storeType) {
        try {
            // Takes the numeric store type directly; setStoreType is the name-based form and ends
            // up here.
            engine.getWrapper().setStoreType(storeType);
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    /**
     * Set the store type.
     *
     */
    public void setStoreType(String storeType) {
        // Maps a store type name, compared case-insensitively, to its numeric code through
        // setOption; for example "pfxfile" selects 2 and "auto" selects 99. A null or unknown name
        // raises a ProtocolException, which is rethrown wrapped like any engine failure.
        try {
            if (storeType == null) {
                throw new ProtocolException("The Enum string value can't be null.");
            }
            else if (storeType.equalsIgnoreCase("USER")) {
                this.setOption(0);
            }
            else if (storeType.equalsIgnoreCase("MACHINE")) {
                this.setOption(1);
            }
            else if (storeType.equalsIgnoreCase("PFXFILE")) {
                this.setOption(2);
            }
            else if (storeType.equalsIgnoreCase("PFXBLOB")) {
                this.setOption(3);
            }
            else if (storeType.equalsIgnoreCase("JKSFILE")) {
                this.setOption(4);
            }
            else if (storeType.equalsIgnoreCase("JKSBLOB")) {
                this.setOption(5);
            }
            else if (storeType.equalsIgnoreCase("PEMKEY_FILE")) {
                this.setOption(6);
            }
            else if (storeType.equalsIgnoreCase("PEMKEY_BLOB")) {
                this.setOption(7);
            }
            else if (storeType.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                this.setOption(8);
            }
            else if (storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                this.setOption(9);
            }
            else if (storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                this.setOption(10);
            }
            else if (storeType.equalsIgnoreCase("P7BFILE")) {
                // The two P7B codes come from engine constants, the same ones
                // Pkcs7CertificateStore compares against to recognise a blob that holds a file
                // name.
                this.setOption(CertificateStoreEngine.P7B_FILE);
            }
            else if (storeType.equalsIgnoreCase("P7BBLOB")) {
                this.setOption(CertificateStoreEngine.P7B_BLOB);
            }
            else if (storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                this.setOption(13);
            }
            else if (storeType.equalsIgnoreCase("PPKFILE")) {
                this.setOption(14);
            }
            else if (storeType.equalsIgnoreCase("PPKBLOB")) {
                this.setOption(15);
            }
            else if (storeType.equalsIgnoreCase("XMLFILE")) {
                this.setOption(16);
            }
            else if (storeType.equalsIgnoreCase("XMLBLOB")) {
                this.setOption(17);
            }
            else if (storeType.equalsIgnoreCase("JWKFILE")) {
                this.setOption(18);
            }
            else if (storeType.equalsIgnoreCase("JWKBLOB")) {
                this.setOption(19);
            }
            else if (storeType.equalsIgnoreCase("SECURITY_KEY")) {
                this.setOption(20);
            }
            else if (storeType.equalsIgnoreCase("BCFKSFILE")) {
                this.setOption(21);
            }
            else if (storeType.equalsIgnoreCase("BCFKSBLOB")) {
                this.setOption(22);
            }
            else if (storeType.equalsIgnoreCase("PKCS11")) {
                this.setOption(23);
            }
            else if (storeType.equalsIgnoreCase("AUTO")) {
                this.setOption(99);
            }
            else {
                throw new ProtocolException("The Enum string value '" + storeType + "' is invalid.");
            }
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }


    /**
     * Set the mode of this certificate store.
     *
     */
    public void setMode(int mode) {
        try {
            engine.setMode(mode);
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    /*
     * Returns the specified property of the certificate as a string value.
     *
     *  @param   queryString  The property name of certificate.
     *
     */
    public String getStringProperty(String queryString) {
        try {
            // The property lookup is delegated to the engine; failures surface as
            // RuntimeWrapperException.
            return engine.getStringProperty(queryString);
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    /*
     * Flushes the certificate store.
     *
     */
    public void flush() {
        try {
            engine.flush();
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }
    /******************************************************************************
     * private and protected members
     ******************************************************************************/

    private CertificateStoreEngine engine = null;
    /**
     * May be null, in which case fireMessage and fireProgress drop the events.
     */
    private CertificateStoreListener listener = null;


    /******************************************************************************
     * public constructors and methods properties
     ******************************************************************************/

    /** 
     * Creates a new empty certificate store.
     *
     */
    public CertificateStore() {
        // Same as passing no listener and no event source.
        this(null);
    }


    /** 
     * Creates a new empty certificate store with specified listener.
     *
     *  @param  listener A callback to receive incoming notifications.
     *
     */
    public CertificateStore(CertificateStoreListener listener) {
        this(listener, null);
    }


    /** 
     * Creates a new empty certificate store with specified listener.
     *
     *  @param  listener  A callback to receive incoming notifications.
     *
     */
    public CertificateStore(CertificateStoreListener listener, Object eventSource) {
        // The listener is stored before the engine exists, so events raised while defaults are
        // applied can already be forwarded.
        this.listener = listener;
        try {
            // initialize with the default configuration
            engine = new CertificateStoreEngine(this, eventSource != null ? eventSource : this);
            // Defaults are applied while initializing is set. A ProtocolException from any of them
            // is swallowed, so construction does not throw it, but the defaults after the failing
            // call are skipped.
            engine.initializing = true;
            engine.setStrictMode(false);
            engine.setMode(2);
            engine.setStoreBlob(new byte[0]);
            engine.setPrivateKeyBlob(new byte[0]);
            engine.setAlias("");
            engine.setKeyPassword(new byte[0]);
            engine.setStorePassword("");
            engine.setImportPrivateKey(false);
            engine.setAllowChainImportNonCA(false);
            engine.setAcceptDoNotResolve(false);
            engine.setSkipFileExists(false);
        }
        catch (ProtocolException ex) {
        }
        // Cleared after the try block, so later setter calls run outside initialization.
        engine.initializing = false;
    }

    public void generate() {
        try {
            // Generates with a new CertificateTemplate holding its default values.
            engine.generate(new CertificateTemplate());
        }
        catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    @Override
    public void fireMessage(int code, String text) {
        // Events are forwarded only when a listener was given.
        if (this.listener != null) {
            this.listener.onMessage(code, text);
        }
    }

    @Override
    public void fireProgress(long bytes, int percent) {
        if (this.listener != null) {
            this.listener.onProgress(bytes, percent);
        }
    }
}
