package RenleZo;

import java.util.LinkedHashMap;
import java.util.Map;

// The attributes of a file as SFTP carries them.
class FileVisitor {
    /**
     * Numbers start at 0 and owner and group at "" until set.
     */
    private int permissions, fileType, uid, gid;
    private long size, accessTime, modifiedTime, creationTime;
    private String owner = "", group = "";
    // extended attributes by name
    final Map<String, String> extended = new LinkedHashMap<>();

    int getPermissions() { return permissions; }
    void setPermissions(int value) { permissions = value; }
    int getFileType() { return fileType; }
    void setFileType(int value) { fileType = value; }
    int getUid() { return uid; }
    void setUid(int value) { uid = value; }
    int getGid() { return gid; }
    void setGid(int value) { gid = value; }
    long getSize() { return size; }
    void setSize(long value) { size = value; }
    long getAccessTime() { return accessTime; }
    void setAccessTime(long value) { accessTime = value; }
    long getModifiedTime() { return modifiedTime; }
    void setModifiedTime(long value) { modifiedTime = value; }
    long getCreationTime() { return creationTime; }
    void setCreationTime(long value) { creationTime = value; }
    String getOwner() { return owner; }
    void setOwner(String value) { owner = value; }
    String getGroup() { return group; }
    void setGroup(String value) { group = value; }
}
