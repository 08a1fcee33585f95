/*
 * Serializable record of one saved media file, so lists of it can go through intent extras and
 * saved state; fileType holds AppForestUtility.FILE_TYPE_IMAGE or FILE_TYPE_VIDEO, and
 * isDownloaded starts false.
 */
package app.forest.model;

import java.io.Serializable;

public class AppForestModelSaved implements Serializable{
    public int fileType;
    public String filePath;
    public String fileName;
    public boolean isDownloaded = false;

    public AppForestModelSaved(int fileType, String filePath,String fileName ) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName=fileName;
    }

    @Override
    public String toString() {
        return "ModelSaved{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
