// Stand-in for PictureSelector 2.x (cn.luck.picture.lib.PictureSelector): opens the system image
// picker and reads the picked files back. A file path or file:// uri is used as is; a content://
// uri is copied into the app's cache so the caller gets a readable file path.
package cn.luck.picture.lib;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.luck.picture.lib.entity.LocalMedia;

public final class PictureSelector {
    private static Context appContext;
    private final Fragment fragment;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        appContext = fragment.requireContext().getApplicationContext();
        return new PictureSelector(fragment);
    }

    /**
     * The mimeType is ignored here, so the picker always asks for images, unlike PictureSelector,
     * which opens its gallery on the kind of media passed.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(fragment);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                addPath(result, clip.getItemAt(i).getUri());
            }
        } else {
            addPath(result, data.getData());
        }
        return result;
    }

    private static void addPath(List<LocalMedia> result, Uri uri) {
        if (uri == null) {
            return;
        }
        String path;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = copyToCache(uri);
        } else {
            path = uri.getPath();
        }
        if (path != null) {
            result.add(new LocalMedia(path));
        }
    }

    private static String copyToCache(Uri uri) {
        if (appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File dir = new File(appContext.getCacheDir(), "picture");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + "." + (ext != null ? ext : "jpg"));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("PictureSelector", "cannot read " + uri, e);
            return null;
        }
    }
}
