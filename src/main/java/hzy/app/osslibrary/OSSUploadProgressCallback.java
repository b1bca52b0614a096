/*
 * The contract for OSSUploadUtil.uploadOss: progress reports while the file is sent, then
 * onSuccess or onFail.
 */
package hzy.app.osslibrary;

/** Upload progress and result; every method is called on the main thread. */
public interface OSSUploadProgressCallback {
    /** @param current percent done (0..100); sizes in bytes */
    void onUploading(int current, String currentSize, String totalSize);

    /** @param fileName the object key (dir + unique name + extension); filePath its full URL */
    void onSuccess(String fileName, String filePath);

    void onFail();
}
