/*
 * A frame holding one centre-cropped image that fills it. The string setter goes through
 * ImageViews, which shows an existing local file and otherwise a placeholder found by resource
 * name; LayoutPhotoUpload uses ImageViews for its slots as well.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/** A round head icon: a drawable, a picked local image, or the placeholder for an uploaded one. */
public class HeaderWithViewLayout extends FrameLayout {
    private final ImageView image;

    public HeaderWithViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(-1, -1));
    }

    public void setHeadIcon(int resId) {
        image.setImageResource(resId);
    }

    public void setHeadIcon(String url) {
        ImageViews.show(image, url);
    }

    /** Shows a local image file, else a placeholder. */
    static final class ImageViews {
        private ImageViews() {
        }

        static void show(ImageView image, String path) {
            if (path != null && new File(path).isFile()) {
                // The whole file is decoded at full size on the calling thread.
                image.setImageBitmap(BitmapFactory.decodeFile(path));
            } else {
                // The drawable is looked up by name at run time; when no drawable has that name
                // the id is 0.
                int id = image.getResources().getIdentifier("default_placeholder", "drawable", image.getContext().getPackageName());
                image.setImageResource(id);
            }
        }
    }
}
