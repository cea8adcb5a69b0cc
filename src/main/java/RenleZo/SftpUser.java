package RenleZo;

import java.net.Socket;

// A connection of an SftpServer and its SFTP settings.
class SftpUser extends SshConnection {
    final SftpServer server;
    /**
     * The strings start empty, except charset, which stays null until setCharset runs.
     */
    String longName = "", errorMessage = "", rootDirectory = "", charset, accountName = "", authResult = "", userName = "";
    /**
     * Zero until their setters run; protocolVersion and fileMask can only be set, not read back
     * here.
     */
    int dirListBufferSize, protocolVersion, fileMask;
    boolean restrictToHome, resolveOwnerAndGroup;

    /**
     * The socket and handle go to SshConnection; the server is final for the connection's life.
     */
    SftpUser(SftpServer server, Socket socket, String handle) {
        super(socket, handle);
        this.server = server;
    }

    String getLongName() { return longName; }
    void setLongName(String value) { longName = value; }
    int getDirListBufferSize() { return dirListBufferSize; }
    void setDirListBufferSize(int value) { dirListBufferSize = value; }
    String getErrorMessage() { return errorMessage; }
    void setErrorMessage(String value) { errorMessage = value; }
    boolean isRestrictedToHome() { return restrictToHome; }
    void setRestrictToHome(boolean value) { restrictToHome = value; }
    String getRootDirectory() { return rootDirectory; }
    void setRootDirectory(String value) { rootDirectory = value; }
    boolean isResolveOwnerAndGroup() { return resolveOwnerAndGroup; }
    void setResolveOwnerAndGroup(boolean value) { resolveOwnerAndGroup = value; }
    String getAccountName() { return accountName; }
    void setAccountName(String value) { accountName = value; }
    void setProtocolVersion(int value) { protocolVersion = value; }
    void setCharset(String value) { charset = value; }
    void setFileMask(int value) { fileMask = value; }
    void setAuthResult(String value) { authResult = value; }
    void setUserName(String value) { userName = value; }
}
