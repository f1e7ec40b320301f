/*
 * Names a stored file by bucket and filename. It also carries a public flag, optional content as
 * in-memory data or a local File, and an access control list.
 */
package com.bradalin.service;

import java.io.File;

/**
 * ACFileInfo is the pointer of GalbeTia File in cloud side.
 */
public class ACFileInfo {

    protected boolean isPublic;
    protected String bucket;
    protected String filename;
    protected byte[] data;
    protected File file;
    protected ACACL acl;

    /**
     * Defaults to non-public.
     */
    public ACFileInfo(String bucket, String filename) {
        this(false, bucket, filename);
    }

    public ACFileInfo(boolean isPublic, String bucket, String filename) {
        this.isPublic = isPublic;
        this.bucket = bucket;
        this.filename = filename;
    }

    /**
     * 是否是公有文件
     * @return 公有文件访问不需要签名
     */
    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFilename() {
        return filename;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Wraps the path in a File. Both setFile forms replace the same field, and data is kept in a
     * separate field.
     */
    public void setFile(String file) {
        this.file = new File(file);
    }

    public void setFile(File file) {
        this.file = file;
    }

    public byte[] getData() {
        return data;
    }

    public File getFile() {
        return file;
    }

    public void setACL(ACACL acl) {
        this.acl = acl;
    }

    public ACACL getACL() {
        // Creates an empty ACACL on first read, so this getter never returns null, even after
        // setACL(null).
        if (this.acl == null) {
            this.acl = new ACACL();
        }
        return this.acl;
    }

}
