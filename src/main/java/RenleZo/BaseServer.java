package RenleZo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

// The base of servers: settings read and set by config strings, a listening socket on this machine,
// and the sessions that createSession makes of accepted sockets, kept by handle until they disconnect.
abstract class BaseServer {
    /**
     * Every setting needs a default here: handleConfig refuses names missing from the map, and
     * reset restores these.
     */
    private static final String[][] DEFAULTS = {{"LocalHost", "localhost"}, {"LocalPort", "22"}, {"Banner", ""},
            {"Charset", "UTF-8"}, {"Compression", "none"}, {"DefaultMask", "420"}, {"DirListBufferSize", "100"},
            {"EncryptionAlgorithms", "aes256-ctr,aes128-ctr"}, {"Firewall", ""}, {"IdleTimeout", "0"},
            {"KeepAlive", "false"}, {"KexAlgorithms", "curve25519-sha256,ecdh-sha2-nistp256"}, {"KexOptions", ""},
            {"SSHPublicKeyAlgorithms", "ssh-ed25519,ecdsa-sha2-nistp256,rsa-sha2-256,rsa-sha2-512,ssh-rsa"},
            {"KeyStore", ""}, {"Configuration", ""}, {"LogDebug", "false"}, {"MacAlgorithms", "hmac-sha2-256"},
            {"Timeout", "60"}, {"ReceiveBufferSize", "65536"}, {"SendBufferSize", "65536"}};

    final Object eventManager, eventContext;
    /**
     * Case-insensitive, so "localport" and "LocalPort" are one setting.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Concurrent: the acceptor and reader threads add and remove entries while callers read.
     */
    private final Map<String, ServerSession> connections = new ConcurrentHashMap<>();
    private ServerSocket listener;
    private KeyPair certificate;
    /**
     * Handles count up from 1, and reset does not restart them.
     */
    private int nextHandle;
    String lastUser;
    boolean connected, busy;

    BaseServer(Object eventManager, Object eventContext) {
        this.eventManager = eventManager;
        this.eventContext = eventContext;
        for (String[] setting : DEFAULTS)
            settings.put(setting[0], setting[1]);
    }

    protected abstract ServerSession createSession(Socket socket, String handle);

    public void setEventListener(Object eventManager) {
    }

    // Hands one config string to handleConfig and answers the value read.
    public String config(String config) {
        return handleConfig(new ConfigRequest(config));
    }

    protected String handleConfig(ConfigRequest request) {
        String name = request.getName();
        // Sets are refused too, so config cannot add a new setting.
        if (!settings.containsKey(name))
            throw new ProtocolException(2002, "Unknown setting: " + name + ".");
        if (!request.isGet()) {
            // Stored as text without a check; a bad number fails later, when getInt reads it.
            settings.put(name, request.getValue());
            return "";
        }
        // While listening, the bound port is given, which differs from the setting when LocalPort
        // is 0.
        if (request.is("LocalPort") && listener != null)
            return String.valueOf(listener.getLocalPort());
        return settings.get(name);
    }

    private String get(String name) {
        return settings.get(name);
    }

    private int getInt(String name) {
        // Spaces around the number are allowed; other text throws NumberFormatException.
        return Integer.parseInt(get(name).trim());
    }

    private String[] getList(String name) {
        // Items are not trimmed: "a, b" gives "a" and " b".
        return get(name).isEmpty() ? new String[0] : get(name).split(",");
    }

    public boolean isListening() {
        return listener != null;
    }

    public void setListening(boolean listen) throws ProtocolException {
        if (!listen) {
            // Close errors are ignored, and the listener is cleared either way.
            try {
                if (listener != null)
                    listener.close();
            } catch (IOException ignore) {
                // closed already
            }
            listener = null;
            return;
        }
        try {
            // Backlog 50, bound only to the LocalHost address.
            listener = new ServerSocket(getInt("LocalPort"), 50, InetAddress.getByName(get("LocalHost")));
        } catch (IOException e) {
            throw new ProtocolException(e);
        }
        // The thread holds this socket; closing it makes accept throw, which ends the loop.
        ServerSocket server = listener;
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    accept(server.accept());
                } catch (IOException closed) {
                    return;
                }
            }
        }, "BaseServer " + server.getLocalPort());
        // Daemon, so a listener left open does not keep the JVM running.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept(Socket socket) throws IOException {
        String handle = String.valueOf(++nextHandle);
        boolean[] abort = {false};
        // A subclass refuses by setting abort[0]; it is given the remote address:port, not the
        // handle.
        onConnectionRequest(socket.getInetAddress().getHostAddress() + ":" + socket.getPort(), 0, abort);
        ServerSession session;
        try {
            if (abort[0])
                throw new ProtocolException(2003, "The connection was refused.");
            // Applied before the session is made; a zero, negative or non-numeric size throws
            // IllegalArgumentException, caught below.
            socket.setReceiveBufferSize(getInt("ReceiveBufferSize"));
            socket.setSendBufferSize(getInt("SendBufferSize"));
            session = createSession(socket, handle);
        } catch (ProtocolException | IOException | IllegalArgumentException e) {
            // a socket setting that fails refuses this connection alone
            onError(handle, e instanceof ProtocolException p ? p.getCode() : 0, e.getMessage());
            socket.close();
            return;
        }
        // Only sessions made without error are kept and read.
        connections.put(handle, session);
        updateState(true, false);
        Thread reader = new Thread(() -> {
            // the SSH layer is a stand-in: read until the client goes away
            try (InputStream in = socket.getInputStream()) {
                // Blocks until end of stream or a read error; the bytes are dropped.
                in.transferTo(java.io.OutputStream.nullOutputStream());
            } catch (IOException ignore) {
                // disconnected
            }
            // Runs once the stream ends: onDisconnected removes and closes the session before the
            // close event.
            onDisconnected(handle, session.state);
            onConnectionClosed(handle, 0, "");
        }, "BaseServer session " + handle);
        reader.setDaemon(true);
        reader.start();
    }

    public ServerSession findConnection(Object handle) {
        // Looked up by the handle's text, so an Integer 3 finds "3"; null finds nothing.
        return handle == null ? null : connections.get(handle.toString());
    }

    public Map<String, ServerSession> getConnections() {
        // The live map, so it changes as sessions come and go.
        return connections;
    }

    // Stops listening, drops the connections and sets the defaults again.
    public void reset() {
        // Listening stops first, so no new session joins while these close.
        setListening(false);
        connections.values().forEach(ServerSession::close);
        // Reader threads that end later find no entry and only release their state.
        connections.clear();
        for (String[] setting : DEFAULTS)
            settings.put(setting[0], setting[1]);
        // nextHandle is kept, so handles stay unique across resets.
        certificate = null;
    }

    public void setCertificate(KeyPair certificate) {
        this.certificate = certificate;
    }

    public KeyPair getCertificate() {
        return certificate;
    }

    public PublicKey getHostKey() {
        return certificate == null ? null : certificate.getPublic();
    }

    // The configured SSHPublicKeyAlgorithms that the certificate's key can serve.
    public String[] getKeyAlgorithms() {
        PublicKey key = certificate == null ? null : certificate.getPublic();
        // an EC key by its field size, an EdDSA key by its curve
        String prefix = key instanceof ECPublicKey ec ? "ecdsa-sha2-nistp" + ec.getParams().getCurve().getField().getFieldSize()
                : key instanceof EdECPublicKey ed ? "ssh-" + ed.getParams().getName().toLowerCase()
                : key != null && key.getAlgorithm().equals("RSA") ? "rsa-|ssh-rsa" : "-";
        // Keeps the setting's order: with the defaults, an RSA key gives rsa-sha2-256,
        // rsa-sha2-512, ssh-rsa.
        return Arrays.stream(getList("SSHPublicKeyAlgorithms")).filter(a -> a.matches("(" + prefix + ").*")).toArray(String[]::new);
    }

    public String getBanner() { return get("Banner"); }
    public String getCharset() { return get("Charset"); }
    public String getCompression() { return get("Compression"); }
    public String getConfiguration() { return get("Configuration"); }
    /**
     * Read as decimal: the default 420 is octal 0644.
     */
    public int getDefaultMask() { return getInt("DefaultMask"); }
    public int getDirListBufferSize() { return getInt("DirListBufferSize"); }
    public String getEncryptionAlgorithms() { return get("EncryptionAlgorithms"); }
    public String getFirewall() { return get("Firewall"); }
    public int getIdleTimeout() { return getInt("IdleTimeout"); }
    /**
     * Any text but "true", in any case, is false.
     */
    public boolean getKeepAlive() { return Boolean.parseBoolean(get("KeepAlive")); }
    public String getKexAlgorithms() { return get("KexAlgorithms"); }
    public String getKexOptions() { return get("KexOptions"); }
    public String getKeyStore() { return get("KeyStore"); }
    public boolean getLogDebug() { return Boolean.parseBoolean(get("LogDebug")); }
    public String getMacAlgorithms() { return get("MacAlgorithms"); }
    public int getTimeout() { return getInt("Timeout"); }

    public void setReceiveBufferSize(int size) {
        // Bypasses config; read only when a connection is accepted, so open sockets keep their
        // size.
        settings.put("ReceiveBufferSize", String.valueOf(size));
    }

    public void setSendBufferSize(int size) {
        settings.put("SendBufferSize", String.valueOf(size));
    }

    public void setLastUser(String user) {
        lastUser = user;
    }

    public void updateState(boolean connected, boolean busy) {
        this.connected = connected;
        this.busy = busy;
    }

    protected void onConnectionRequest(String connHandle, int errorType, boolean[] abort) {
    }

    protected void onError(String id, int severity, String message) {
    }

    // The handlers that the SSH layer calls.

    public void onUserAuthenticated(String connHandle, String userName) {
        fireLog(connHandle, "User " + userName + " authenticated.");
    }

    /**
     * Answers go back in the one-element arrays res, abort and message.
     */
    public abstract void onUserAuthRequest(String connHandle, String userName, String authMethod, String authData,
            String otp, boolean[] res, boolean[] abort, String[] message, String challenge);

    /**
     * The answer goes back in ok[0].
     */
    public abstract void onChannelOpenRequest(String connHandle, String userName, String channelType, byte[] data, boolean[] ok);

    public void onChannelOpened(String connHandle, String userName, byte[] data) {
        fireLog(connHandle, "Channel opened.");
    }

    public abstract void onChannelRequest(String connHandle, String userName, String requestType, byte[] data, boolean[] ok);

    public void onChannelRequested(String connHandle, String userName, String requestType, byte[] data) {
        fireLog(connHandle, "Channel request " + requestType + " served.");
    }

    public abstract void onServiceRequest(String connHandle, String serviceName, boolean[] response);

    public void onCommandRequest(String id, int clientVersion, String version, int[] exitStatus, String[] plainMessage,
            String[] richMessage, String[] message) {
    }

    // Drops the connection of that handle.
    public void onDisconnected(String id, SessionState state) {
        // Null when reset already dropped it; then only the state is released.
        ServerSession session = connections.remove(id);
        if (session != null)
            session.close();
        state.release();
    }

    protected void onConnectionClosed(String id, int errorOrigin, String errorCode) {
    }

    public abstract void fireLog(String id, String message);

    public abstract void fireLogEntry(String id, int severity, String message, String detailedHtml);
}
