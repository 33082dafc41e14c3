package org.lorvenor;

/** A group of the reference table: its id, name hash, crc, sizes, revision and files. */
public final class GroupEntry {
    private int id;
    private int nameHash;
    private int crc;
    private int compressedSize;
    private int size;
    private int revision;
    private GroupFile[] files;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setNameHash(int nameHash) { this.nameHash = nameHash; }
    public void setCrc(int crc) { this.crc = crc; }
    public void setCompressedSize(int compressedSize) { this.compressedSize = compressedSize; }
    public void setSize(int size) { this.size = size; }
    public void setRevision(int revision) { this.revision = revision; }
    public GroupFile[] getFiles() { return files; }
    public void setFiles(GroupFile[] files) { this.files = files; }
}
