/*
 * Serializable record of one status media file, passed to the detail fragment through its argument
 * Bundle; fileType is compared with AppForestUtility.FILE_TYPE_IMAGE to pick image or video
 * display, and isDownloaded starts false.
 */
package app.forest.model;

import java.io.Serializable;

public class AppForestModelStatus implements Serializable{
    public int fileType;
    public String filePath;
    public String fileName;
    public boolean isDownloaded = false;

    public AppForestModelStatus(int fileType, String filePath,String fileName ) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName=fileName;
    }

    @Override
    public String toString() {
        return "ModelStatus{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
