package RenleZo;

// The events of an SftpServer.
interface SftpListener {
    /**
     * Array parameters let a handler give values back: whatever it stores in them the caller sees
     * after the call, since arrays are passed by reference.
     */
    void onConnectionRequest(String connHandle, int errorType, boolean[] abort);

    void onError(String id, int severity, String message);

    /**
     * res, abort, message and authResult are arrays the handler may fill for the caller.
     */
    void onUserAuthRequest(String connHandle, String userName, String authMethod, String authData, String otp,
            boolean[] res, boolean[] abort, String[] message, String[] authResult, String challenge);

    void onLog(String id, String message);

    void onLogEntry(String id, int severity, String message, String detailedHtml);

    void onCommandRequest(String id, int clientVersion, String version, int[] exitStatus, String[] plainMessage,
            String[] richMessage, String[] message);

    void onConnectionClosed(String id, int errorOrigin, String errorCode);

    void onOpenDir(String id, String path, String fileName, int args, String[] pathPerms, int[] fileSize);

    void onRemoveFile(String id, String oldName, String newName, boolean useLabels, int[] result);

    void onRename(String id, String fileName, String newName, String val, int[] result);

    /**
     * The attribute fields come as arrays to be filled here; onSetAttributes gets the same fields
     * as plain values.
     */
    void onGetAttributes(String id, String handle, String fileName, int newCategoryCode, int[] permissions, long[] size,
            String[] owner, String[] group, int[] fileType, long[] accessTime, long[] modifiedTime, long[] creationTime,
            int[] uid, int[] gid, String[] extendedInfo, int[] result);

    void onSetAttributes(String id, String handle, String fileName, int permissions, long size, String owner, String group,
            int fileType, long accessTime, long modifiedTime, long creationTime, int uid, int gid, String extendedInfo,
            boolean usePersistentHost, int[] result);

    void onRemoveDir(String id, String handle, String fileName, boolean useLabels, int[] result);

    /**
     * Takes the same attribute fields as onSetAttributes, plus useLabels.
     */
    void onCreateDir(String id, String handle, String fileName, int permissions, long size, String owner, String group,
            int fileType, long accessTime, long modifiedTime, long creationTime, int uid, int gid, String extendedInfo,
            boolean useLabels, int[] result);

    /**
     * fileHandle is an array, so a handler can hand a file handle back.
     */
    void onOpenFile(String id, String handle, String fileName, int fileRights, int fileSize, int permissions, long size,
            String owner, String group, int fileType, long accessTime, long modifiedTime, long creationTime, int uid,
            int gid, String extendedInfo, String[] fileHandle, boolean useBuffering, int[] result);

    void onRead(String id, String handle, String newName, long offset, int[] fileSize);

    void onWrite(String id, String handle, String newName, long offset, boolean usePersistentHost, int[] result);

    void onCreateLink(String id, String handle, String newName, String oldName, int remoteRecmaskCode, boolean isLink,
            int[] fileSize);

    void onClose(String id, String handle, String fileName, boolean useBuffering, int[] result);
}
