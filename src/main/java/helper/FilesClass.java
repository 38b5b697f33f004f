package helper;

/**
 * A file chosen for upload: its path and the upload progress in percent.
 */
public class FilesClass {

    private final String fileName;
    private final Float percentage;

    public FilesClass(String fileName, Float percentage) {
        this.fileName = fileName;
        this.percentage = percentage;
    }

    public String getFileName() {
        return fileName;
    }

    public Float getPercentage() {
        return percentage;
    }
}
