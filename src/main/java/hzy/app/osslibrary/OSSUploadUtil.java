/*
 * Uploads one local file to the backend's object store under a key built from the folder, the
 * current time, a short random suffix and the file's extension. Each call makes its own client,
 * the SDK runs the put asynchronously, and every callback is posted to the main looper so the
 * caller can touch views.
 */
package hzy.app.osslibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.UUID;

import hzy.app.networklibrary.base.BaseRequestUtil;

/**
 * Uploads a local file with the OSS SDK to the bucket "oss" of the backend's file store
 * ({baseUrl}oss/{objectKey}, path-style). The callbacks run on the main thread.
 */
public final class OSSUploadUtil {
    private static final String BUCKET = "oss";

    private OSSUploadUtil() {
    }

    public static void uploadOss(Activity activity, String localPath, String dir, final OSSUploadProgressCallback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        String name = new File(localPath).getName();
        int dot = name.lastIndexOf('.');
        // A null dir gives no folder; an empty dir or one ending in "/" is used as is; otherwise
        // "/" is appended, so "img" becomes "img/".
        String prefix = dir == null ? "" : dir.isEmpty() || dir.endsWith("/") ? dir : dir + "/";
        // Example: dir "img/" and file "a.photo.jpg" give "img/" + millis + "_" + 8 hex characters
        // + ".jpg"; a name with no dot, or with only a leading dot, gets no extension.
        final String objectKey = prefix + System.currentTimeMillis() + "_"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8) + (dot > 0 ? name.substring(dot) : "");
        final String url = BaseRequestUtil.getBaseUrl() + BUCKET + "/" + objectKey;
        ClientConfiguration conf = new ClientConfiguration();
        // Path-style access puts the bucket in the path after the endpoint rather than in the host
        // name, matching the url built above.
        conf.setPathStyleAccessEnable(true);
        OSSClient oss = new OSSClient(activity.getApplicationContext(), BaseRequestUtil.getBaseUrl(),
                new OSSPlainTextAKSKCredentialProvider("app", "app"), conf);
        PutObjectRequest put = new PutObjectRequest(BUCKET, objectKey, localPath);
        // Progress is a whole percent, and Math.max avoids dividing by zero when the total is 0;
        // 512 of 2048 bytes gives 25.
        put.setProgressCallback((request, currentSize, totalSize) -> main.post(() ->
                cb.onUploading((int) (currentSize * 100 / Math.max(1, totalSize)), String.valueOf(currentSize), String.valueOf(totalSize))));
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                main.post(() -> cb.onSuccess(objectKey, url));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                main.post(cb::onFail);
            }
        });
    }
}
