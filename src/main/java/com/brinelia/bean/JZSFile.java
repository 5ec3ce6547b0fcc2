/*
 * Describes one file entry: its type, its position in FILEORDER, and three size variants held as
 * strings in SMALLFILE, MIDDLEFILE and LARGEFILE. Each accessor only stores or returns its field.
 * FILEORDER reads 0 when never set, and nothing here sorts by it.
 */
package com.brinelia.bean;

public class JZSFile {
    private String SMALLFILE; //小文件列表
    private int FILEORDER; //文件顺序
    private String FILETYPE; //文件类型
    private String LARGEFILE; //大文件列表
    private String MIDDLEFILE;  //中文件列表
    public int getFILEORDER() {
        return FILEORDER;
    }
    public void setFILEORDER(int fILEORDER) {
        FILEORDER = fILEORDER;
    }
    public String getSMALLFILE() {
        return SMALLFILE;
    }
    public void setSMALLFILE(String sMALLFILE) {
        SMALLFILE = sMALLFILE;
    }
    public String getFILETYPE() {
        return FILETYPE;
    }
    public void setFILETYPE(String fILETYPE) {
        FILETYPE = fILETYPE;
    }
    public String getLARGEFILE() {
        return LARGEFILE;
    }
    public void setLARGEFILE(String lARGEFILE) {
        LARGEFILE = lARGEFILE;
    }
    public String getMIDDLEFILE() {
        return MIDDLEFILE;
    }
    public void setMIDDLEFILE(String mIDDLEFILE) {
        MIDDLEFILE = mIDDLEFILE;
    }
    

}
