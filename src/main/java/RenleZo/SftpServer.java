/*
 * Runs an SSH server for SFTP sessions on top of BaseServer. It holds server-wide defaults
 * (protocol version, root directory, line ending, date style) and copies them, with the base
 * server's settings, into each new SftpUser session. Per-user settings are exposed through named
 * configuration requests. SSH events are answered here: only the ssh-userauth service, session
 * channels and the sftp subsystem are accepted. Logging, authentication and file events are
 * forwarded to an optional SftpListener taken from the event manager, and each fire method does
 * nothing when no listener is set, leaving result arrays as the caller passed them.
 */
package RenleZo;

import java.net.Socket;

public class SftpServer extends BaseServer {

    /**
     * The initial values here match resetDefaults, which restores them after reset.
     */
    private int protocolVersion = 3;

    private String rootDirectory = "";

    private String serverEol = "\r\n";

    private boolean unixStyleDates = false;

    /**
     * Set only when the event manager implements SftpListener, otherwise it stays null.
     */
    private SftpListener listener;

    public SftpServer(Object oEventManager, Object oEventContext) {
        super(oEventManager, oEventContext);
        if (oEventManager instanceof SftpListener) {
            this.listener = (SftpListener) oEventManager;
        }
        // Besides the field defaults, this sets 262144-byte (256 KiB) receive and send buffers.
        resetDefaults();
    }

    private void resetDefaults() {
        this.protocolVersion = 3;
        this.rootDirectory = "";
        this.serverEol = "\r\n";
        this.unixStyleDates = false;
        setReceiveBufferSize(262144);
        setSendBufferSize(262144);
    }

    @Override
    public void setListening(boolean listen) throws ProtocolException {
        // Only a change of state is acted on. Stopping, or starting with an empty root directory,
        // goes straight to the base class. Starting with a non-empty root directory that FileUtils
        // rejects throws error 2001 instead.
        if (listen != isListening()) {
            if (!listen || this.rootDirectory == null || this.rootDirectory.length() <= 0 || FileUtils.isValidPath(this.rootDirectory)) {
                super.setListening(listen);
                return;
            }
            throw new ProtocolException(2001, "The path specified by RootDirectory is not valid: (" + this.rootDirectory + ").");
        }
    }

    @Override
    public void setEventListener(Object oEventManager) {
        // An object that is not an SftpListener leaves the previous listener in place, and the
        // base class is not called.
        if (oEventManager instanceof SftpListener) {
            this.listener = (SftpListener) oEventManager;
        }
    }

    public SftpUser findUser(String userId) {
        return (SftpUser) findConnection(userId);
    }

    public int getProtocolVersion() {
        return this.protocolVersion;
    }

    public void setProtocolVersion(int version) {
        // Values are clamped to 1..6, so 0 or -3 become 1 and 7 becomes 6.
        if (version <= 0) {
            version = 1;
        } else if (version > 6) {
            version = 6;
        }
        this.protocolVersion = version;
    }

    public String getServerEol() {
        return this.serverEol;
    }

    public void setServerEol(String serverEol) {
        this.serverEol = serverEol;
    }

    public String getRootDirectory() {
        return this.rootDirectory;
    }

    public void setRootDirectory(String rootDirectory) {
        // Null is stored as an empty string, so this setter never leaves the field null.
        if (rootDirectory == null) {
            rootDirectory = "";
        }
        this.rootDirectory = rootDirectory;
    }

    public boolean isUnixStyleDateFormat() {
        return this.unixStyleDates;
    }

    @Override
    public void reset() {
        super.reset();
        resetDefaults();
    }

    @Override
    protected String handleConfig(ConfigRequest request) {
        // ProtocolVersion, ServerEOL and UnixStyleDateFormat are server-wide. The other keys treat
        // the request target as a connection ID. Sets return "", and unknown keys go to the base
        // class.
        if (request.is("ProtocolVersion")) {
            if (request.isGet()) {
                return "" + getProtocolVersion();
            }
            setProtocolVersion(request.getIntValue());
        } else if (request.is("ServerEOL")) {
            if (request.isGet()) {
                return "" + getServerEol();
            }
            setServerEol(request.getValue());
        } else if (request.is("LongName")) {
            // When no connection matches the target, a get returns "" and a set is ignored. The
            // same holds for every per-user key below.
            SftpUser user = findUser(request.getTarget());
            if (user != null) {
                if (request.isGet()) {
                    return user.getLongName();
                }
                user.setLongName(request.getValue());
            }
        } else if (request.is("DirListBufferSize")) {
            SftpUser user = findUser(request.getTarget());
            if (user != null) {
                if (request.isGet()) {
                    return "" + user.getDirListBufferSize();
                }
                user.setDirListBufferSize(request.getIntValue());
            }
        } else if (request.is("SFTPErrorMessage") || request.is("StatusDescription")) {
            SftpUser user = findUser(request.getTarget());
            if (user != null) {
                if (request.isGet()) {
                    return user.getErrorMessage();
                }
                user.setErrorMessage(request.getValue());
            }
        } else if (request.is("RestrictUserToHomeDir")) {
            SftpUser user = findUser(request.getTarget());
            if (user != null) {
                if (request.isGet()) {
                    return "" + user.isRestrictedToHome();
                }
                user.setRestrictToHome(request.getBoolValue());
            }
        } else if (request.is("RootDirectory") || request.is("UserRootDirectory")) {
            SftpUser user = findUser(request.getTarget());
            if (user != null) {
                if (request.isGet()) {
                    return user.getRootDirectory();
                }
                user.setRootDirectory(request.getValue());
            }
        } else if (request.is("ResolveOwnerAndGroup")) {
            SftpUser user = findUser(request.getTarget());
            if (user != null) {
                if (request.isGet()) {
                    return "" + user.isResolveOwnerAndGroup();
                }
                user.setResolveOwnerAndGroup(request.getBoolValue());
            }
        } else if (request.is("UnixStyleDateFormat")) {
            if (request.isGet()) {
                return "" + this.unixStyleDates;
            }
            this.unixStyleDates = request.getBoolValue();
        } else {
            return super.handleConfig(request);
        }
        return "";
    }

    @Override
    protected ServerSession createSession(Socket socket, String handle) {
        // Each session gets a snapshot of the server settings at connection time. Later server
        // changes do not reach existing sessions unless set per user through handleConfig.
        SftpUser user = new SftpUser(this, socket, handle);
        user.setTimeout(getTimeout());
        user.configure(getCertificate());
        user.configure(getKeyStore());
        user.setHostKey(getHostKey());
        user.setIdleTimeout(getIdleTimeout());
        user.setBanner(getBanner());
        String[] algorithms = getKeyAlgorithms();
        // An empty key algorithm list aborts with error 1005 before the remaining settings are
        // applied.
        if (algorithms.length == 0) {
            throw new ProtocolException(1005, "The specified certificate does not support any configured SSHPublicKeyAlgorithms.");
        }
        user.setKeyAlgorithms(algorithms);
        // setAlgorithms receives the encryption list and then the MAC list in two calls.
        // setExchangeOptions below likewise receives the key exchange algorithms and then the key
        // exchange options.
        user.setAlgorithms(getEncryptionAlgorithms());
        user.setAlgorithms(getMacAlgorithms());
        user.setCompression(getCompression());
        user.setProtocolVersion(getProtocolVersion());
        // Sessions start from the server root directory. The RootDirectory config key can change
        // it per user afterwards.
        user.setRootDirectory(getRootDirectory());
        user.config("LogDebug=" + getLogDebug());
        user.setKeepAlive(getKeepAlive());
        user.setDirListBufferSize(getDirListBufferSize());
        user.configure(getConfiguration());
        user.setCharset(getCharset());
        user.setFirewall(getFirewall());
        user.setFileMask(getDefaultMask());
        user.setExchangeOptions(getKexAlgorithms());
        user.setExchangeOptions(getKexOptions());
        return user;
    }

    @Override
    protected void onConnectionRequest(String connHandle, int errorType, boolean[] abort) {
        if (this.listener != null) {
            this.listener.onConnectionRequest(connHandle, errorType, abort);
        }
    }

    @Override
    protected void onError(String id, int severity, String message) {
        if (this.listener != null) {
            this.listener.onError(id, severity, message);
        }
    }

    @Override
    public void onUserAuthenticated(String connHandle, String userName) {
        super.onUserAuthenticated(connHandle, userName);
        // The last user is recorded after the base class has handled the authentication.
        setLastUser(userName);
    }

    @Override
    public void onUserAuthRequest(String connHandle, String userName, String authMethod, String authData, String otp, boolean[] res, boolean[] abort, String[] message, String challenge) {
        SftpUser user = (SftpUser) getConnections().get(connHandle);
        // The listener can fill authResult. It starts empty so that a listener which leaves it
        // untouched stores "".
        String[] authResult = {""};
        fireUserAuthRequest(connHandle, userName, authMethod, authData, otp, res, abort, message, authResult, challenge);
        // The auth result and user name are stored on the session only when the listener set
        // res[0] to true.
        if (res[0]) {
            user.setAuthResult(authResult[0]);
            user.setUserName(userName);
        }
    }

    public void fireUserAuthRequest(String connHandle, String userName, String authMethod, String authData, String otp, boolean[] res, boolean[] abort, String[] message, String[] authResult, String challenge) {
        if (this.listener != null) {
            this.listener.onUserAuthRequest(connHandle, userName, authMethod, authData, otp, res, abort, message, authResult, challenge);
        }
    }

    @Override
    public void onChannelOpenRequest(String connHandle, String userName, String channelType, byte[] data, boolean[] ok) {
        logInfo(connHandle, "Received open channel request for " + channelType + " service.");
        // Only "session" channels are accepted, compared case-insensitively.
        if (channelType.equalsIgnoreCase("session")) {
            ok[0] = true;
        } else {
            ok[0] = false;
        }
    }

    @Override
    public void onChannelOpened(String connHandle, String userName, byte[] data) {
        super.onChannelOpened(connHandle, userName, data);
    }

    @Override
    public void onChannelRequest(String connHandle, String userName, String requestType, byte[] data, boolean[] ok) {
        if (requestType.equalsIgnoreCase("subsystem")) {
            DataReader strmData = new DataReader(data);
            // Skip message type, recipient channel, request type and want-reply flag.
            strmData.readByte();
            strmData.readInt();
            strmData.readString();
            strmData.readBoolean();
            // Only the sftp subsystem is accepted. If the session has no account name yet, it
            // takes the SSH user name.
            String subSystem = strmData.readString();
            SftpUser user = findUser(connHandle);
            logInfo(connHandle, "Received channel request for subsystem " + subSystem + ".");
            if (subSystem.equalsIgnoreCase("sftp")) {
                if (user.getAccountName().length() == 0) {
                    user.setAccountName(userName);
                }
                ok[0] = true;
                return;
            }
        }
        // Non-subsystem requests and other subsystems are logged and refused.
        logInfo(connHandle, "Received channel request for " + requestType + " .");
        ok[0] = false;
    }

    @Override
    public void onChannelRequested(String connHandle, String userName, String requestType, byte[] data) {
        super.onChannelRequested(connHandle, userName, requestType, data);
    }

    @Override
    public void onServiceRequest(String connHandle, String serviceName, boolean[] response) {
        logInfo(connHandle, "Received request for service " + serviceName + ".");
        // Only the ssh-userauth service is accepted, compared case-insensitively.
        if (serviceName.equalsIgnoreCase("ssh-userauth")) {
            response[0] = true;
        } else {
            response[0] = false;
        }
    }

    public void logInfo(String connHandle, String message) {
        // Each message goes to both log events, the entry with severity 1 and "Info" as its
        // detail.
        fireLog(connHandle, message);
        fireLogEntry(connHandle, 1, message, "Info");
    }

    @Override
    public void fireLog(String id, String message) {
        if (this.listener != null) {
            this.listener.onLog(id, message);
        }
    }

    @Override
    public void fireLogEntry(String id, int severity, String message, String detailedHtml) {
        if (this.listener != null) {
            this.listener.onLogEntry(id, severity, message, detailedHtml);
        }
    }

    @Override
    public void onDisconnected(String id, SessionState state) {
        super.onDisconnected(id, state);
        // The state update follows the base class's own disconnect handling.
        updateState(false, false);
    }

    @Override
    public void onCommandRequest(String id, int clientVersion, String version, int[] exitStatus, String[] plainMessage, String[] richMessage, String[] message) {
        // The base class runs first, then the listener may change the output arrays.
        super.onCommandRequest(id, clientVersion, version, exitStatus, plainMessage, richMessage, message);
        if (this.listener != null) {
            this.listener.onCommandRequest(id, clientVersion, version, exitStatus, plainMessage, richMessage, message);
        }
    }

    @Override
    protected void onConnectionClosed(String id, int errorOrigin, String errorCode) {
        super.onConnectionClosed(id, errorOrigin, errorCode);
        if (this.listener != null) {
            this.listener.onConnectionClosed(id, errorOrigin, errorCode);
        }
    }

    public void fireOpenDir(String id, String path, String fileName, int args, String[] pathPerms, int[] fileSize) {
        if (this.listener != null) {
            this.listener.onOpenDir(id, path, fileName, args, pathPerms, fileSize);
        }
    }

    public void fireRemoveFile(String id, String oldName, String newName, boolean useLabels, int[] result) {
        if (this.listener != null) {
            this.listener.onRemoveFile(id, oldName, newName, useLabels, result);
        }
    }

    public void fireRename(String id, String fileName, String newName, String val, int[] result) {
        if (this.listener != null) {
            this.listener.onRename(id, fileName, newName, val, result);
        }
    }

    public void fireGetAttributes(String id, String handle, String fileName, int newCategoryCode, FileVisitor fsFileInfo, int[] result) {
        if (this.listener != null) {
            // Each value is copied into a one-element array so the listener can replace it. The
            // values are written back only when the listener leaves result[0] at 0. For example, a
            // listener that sets size[0] to 512 and keeps result[0] at 0 makes the file info
            // report 512.
            int[] permissions = {fsFileInfo.getPermissions()};
            long[] size = {fsFileInfo.getSize()};
            String[] owner = {fsFileInfo.getOwner()};
            String[] group = {fsFileInfo.getGroup()};
            int[] fileType = {fsFileInfo.getFileType()};
            long[] accessTime = {fsFileInfo.getAccessTime()};
            long[] modifiedTime = {fsFileInfo.getModifiedTime()};
            long[] creationTime = {fsFileInfo.getCreationTime()};
            int[] uid = {fsFileInfo.getUid()};
            int[] gid = {fsFileInfo.getGid()};
            String[] extendedInfo = {FileUtils.getExtendedInfo(fsFileInfo)};
            this.listener.onGetAttributes(id, handle, fileName, newCategoryCode, permissions, size, owner, group, fileType, accessTime, modifiedTime, creationTime, uid, gid, extendedInfo, result);
            if (result[0] == 0) {
                fsFileInfo.setPermissions(permissions[0]);
                fsFileInfo.setSize(size[0]);
                fsFileInfo.setOwner(owner[0]);
                fsFileInfo.setGroup(group[0]);
                fsFileInfo.setFileType(fileType[0]);
                fsFileInfo.setAccessTime(accessTime[0]);
                fsFileInfo.setModifiedTime(modifiedTime[0]);
                fsFileInfo.setCreationTime(creationTime[0]);
                fsFileInfo.setUid(uid[0]);
                fsFileInfo.setGid(gid[0]);
                FileUtils.setExtendedInfo(fsFileInfo, extendedInfo[0]);
            }
        }
    }

    public void fireSetAttributes(String id, String handle, String fileName, FileVisitor fsFileInfo, boolean usePersistentHost, int[] result) {
        if (this.listener != null) {
            // Values are passed directly rather than in arrays, so the listener cannot change the
            // file info here. Only result reports back.
            this.listener.onSetAttributes(id, handle, fileName, fsFileInfo.getPermissions(), fsFileInfo.getSize(), fsFileInfo.getOwner(), fsFileInfo.getGroup(), fsFileInfo.getFileType(), fsFileInfo.getAccessTime(), fsFileInfo.getModifiedTime(), fsFileInfo.getCreationTime(), fsFileInfo.getUid(), fsFileInfo.getGid(), FileUtils.getExtendedInfo(fsFileInfo), usePersistentHost, result);
        }
    }

    public void fireRemoveDir(String id, String handle, String fileName, boolean useLabels, int[] result) {
        if (this.listener != null) {
            this.listener.onRemoveDir(id, handle, fileName, useLabels, result);
        }
    }

    public void fireCreateDir(String id, String handle, String fileName, FileVisitor fsFileInfo, boolean useLabels, int[] result) {
        if (this.listener != null) {
            this.listener.onCreateDir(id, handle, fileName, fsFileInfo.getPermissions(), fsFileInfo.getSize(), fsFileInfo.getOwner(), fsFileInfo.getGroup(), fsFileInfo.getFileType(), fsFileInfo.getAccessTime(), fsFileInfo.getModifiedTime(), fsFileInfo.getCreationTime(), fsFileInfo.getUid(), fsFileInfo.getGid(), FileUtils.getExtendedInfo(fsFileInfo), useLabels, result);
        }
    }

    public void fireOpenFile(String id, String handle, String fileName, int fileRights, int fileSize, FileVisitor fsFileInfo, String[] fileHandle, boolean useBuffering, int[] result) {
        if (this.listener != null) {
            // The listener returns its file handle through fileHandle[0] and its status through
            // result[0].
            this.listener.onOpenFile(id, handle, fileName, fileRights, fileSize, fsFileInfo.getPermissions(), fsFileInfo.getSize(), fsFileInfo.getOwner(), fsFileInfo.getGroup(), fsFileInfo.getFileType(), fsFileInfo.getAccessTime(), fsFileInfo.getModifiedTime(), fsFileInfo.getCreationTime(), fsFileInfo.getUid(), fsFileInfo.getGid(), FileUtils.getExtendedInfo(fsFileInfo), fileHandle, useBuffering, result);
        }
    }

    public void fireRead(String id, String handle, String newName, long offset, int[] fileSize) {
        if (this.listener != null) {
            this.listener.onRead(id, handle, newName, offset, fileSize);
        }
    }

    public void fireWrite(String id, String handle, String newName, long offset, boolean usePersistentHost, int[] result) {
        if (this.listener != null) {
            this.listener.onWrite(id, handle, newName, offset, usePersistentHost, result);
        }
    }

    public void fireCreateLink(String id, String handle, String newName, String oldName, int remoteRecmaskCode, boolean isLink, int[] fileSize) {
        if (this.listener != null) {
            this.listener.onCreateLink(id, handle, newName, oldName, remoteRecmaskCode, isLink, fileSize);
        }
    }

    public void fireClose(String id, String handle, String fileName, boolean useBuffering, int[] result) {
        if (this.listener != null) {
            this.listener.onClose(id, handle, fileName, useBuffering, result);
        }
    }
}
