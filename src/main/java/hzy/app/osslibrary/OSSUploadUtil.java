package hzy.app.osslibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import hzy.app.networklibrary.base.BaseRequestUtil;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads a local file as an object to the backend's file store: PUT {baseUrl}oss/{objectKey}.
 * The Aliyun OSS Android SDK is not used: it signs requests for Aliyun's endpoints and cannot be
 * run under Robolectric here, so a plain HTTP PUT to the same path does the upload.
 */
public final class OSSUploadUtil {
    private static final String TAG = "OSSUploadUtil";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OSSUploadUtil() {
    }

    public static void uploadOss(Activity activity, final String localPath, String dir,
                                 final OSSUploadProgressCallback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File file = new File(localPath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String prefix = dir == null || dir.isEmpty() || dir.endsWith("/") ? (dir == null ? "" : dir) : dir + "/";
        final String objectKey = prefix + System.currentTimeMillis() + "_"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8)
                + (dot > 0 ? name.substring(dot) : "");
        String base = BaseRequestUtil.getBaseUrl();
        final String url = (base.endsWith("/") ? base : base + "/") + "oss/" + objectKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                if (file.isFile()) {
                    Request request = new Request.Builder().url(url).put(new ProgressBody(file, cb, main)).build();
                    try (Response response = CLIENT.newCall(request).execute()) {
                        ok = response.isSuccessful();
                    } catch (IOException e) {
                        Log.e(TAG, "upload failed: " + localPath, e);
                    }
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            cb.onSuccess(objectKey, url);
                        } else {
                            cb.onFail();
                        }
                    }
                });
            }
        }, "oss-upload").start();
    }

    /** Streams the file and reports each new whole percent on the main thread. */
    private static final class ProgressBody extends RequestBody {
        private final File file;
        private final OSSUploadProgressCallback cb;
        private final Handler main;

        ProgressBody(File file, OSSUploadProgressCallback cb, Handler main) {
            this.file = file;
            this.cb = cb;
            this.main = main;
        }

        @Override
        public MediaType contentType() {
            return MediaType.get("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = file.length();
            long sent = 0;
            int lastPercent = -1;
            byte[] buf = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    sink.write(buf, 0, n);
                    sent += n;
                    final int percent = (int) (sent * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long current = sent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onUploading(percent, String.valueOf(current), String.valueOf(total));
                            }
                        });
                    }
                }
            }
        }
    }
}
