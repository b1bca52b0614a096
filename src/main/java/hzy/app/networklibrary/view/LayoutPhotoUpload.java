/*
 * Two side-by-side image slots, each with a tip label, that pick a gallery image for a fragment
 * and later upload the picked files. initData must run first: it sets the placeholders, keeps the
 * front request code and wires the taps, while setData shows existing images and remembers their
 * paths. requestUploadPhoto uploads front then back through the static upload, which
 * LayoutPhotoSelect shares, and puts the fragment's hash in the posted event to tie it to that
 * fragment.
 */
package hzy.app.networklibrary.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import cn.luck.picture.lib.PictureSelector;
import cn.luck.picture.lib.config.PictureConfig;
import cn.luck.picture.lib.config.PictureMimeType;
import hzy.app.networklibrary.basbean.PhotoSelectEvent;
import hzy.app.networklibrary.base.BaseActivity;
import hzy.app.networklibrary.base.Constant;
import hzy.app.networklibrary.util.EventBusUtil;
import hzy.app.osslibrary.OSSUploadProgressCallback;
import hzy.app.osslibrary.OSSUploadUtil;

/**
 * Two photo slots (front and back of a card). A tap picks an image for the fragment with the
 * slot's request code; requestUploadPhoto uploads the picked local images and then posts
 * PhotoSelectEvent(fragment hash, front request code).
 */
public class LayoutPhotoUpload extends LinearLayout {
    private final ImageView justImage;
    private final ImageView backImage;
    private TextView renxiangmianTipText;
    private TextView guohuimianTipText;
    /**
     * Set by setData, and replaced by the uploaded object names once requestUploadPhoto succeeds.
     */
    private String headIconJust = "";
    private String headIconBack = "";
    private boolean disallowEdit;
    /**
     * Only the front code is kept, because it is the one carried by the posted event.
     */
    private int requestJust = 1;

    public LayoutPhotoUpload(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        justImage = new ImageView(context);
        backImage = new ImageView(context);
        renxiangmianTipText = new TextView(context);
        guohuimianTipText = new TextView(context);
        // Zero width with weight 1 splits the row evenly between the two slots.
        addView(slot(context, justImage, renxiangmianTipText), new LayoutParams(0, -2, 1f));
        addView(slot(context, backImage, guohuimianTipText), new LayoutParams(0, -2, 1f));
    }

    private static LinearLayout slot(Context context, ImageView image, TextView tip) {
        LinearLayout slot = new LinearLayout(context);
        slot.setOrientation(VERTICAL);
        slot.addView(image, new LayoutParams(-1, 200));
        slot.addView(tip);
        return slot;
    }

    public void initData(BaseActivity context, int placeholderJust, int placeholderBack, Fragment fragment) {
        initData(context, placeholderJust, placeholderBack, fragment, 1, 2);
    }

    public void initData(BaseActivity context, int placeholderJust, int placeholderBack, Fragment fragment, int requestJust, int requestBack) {
        this.requestJust = requestJust;
        justImage.setImageResource(placeholderJust);
        backImage.setImageResource(placeholderBack);
        // The listeners read disallowEdit at tap time, so setDisallowEdit works whether it is
        // called before or after initData.
        justImage.setOnClickListener(v -> pick(fragment, requestJust));
        backImage.setOnClickListener(v -> pick(fragment, requestBack));
    }

    private void pick(Fragment fragment, int requestCode) {
        if (!disallowEdit) {
            // Opens a single-image gallery pick from the fragment with the slot's request code.
            PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE).forResult(requestCode);
        }
    }

    public void setData(String just, String back) {
        headIconJust = just;
        headIconBack = back;
        // A local file shows at once; anything else shows the placeholder drawable.
        HeaderWithViewLayout.ImageViews.show(justImage, just);
        HeaderWithViewLayout.ImageViews.show(backImage, back);
    }

    public void setDisallowEdit(boolean disallowEdit) {
        this.disallowEdit = disallowEdit;
    }

    public TextView getRenxiangmianTipText() {
        return renxiangmianTipText;
    }

    public TextView getGuohuimianTipText() {
        return guohuimianTipText;
    }

    public String getHeadIconJust() {
        return headIconJust;
    }

    public String getHeadIconBack() {
        return headIconBack;
    }

    /** Uploads the front, then the back, each only when it is a picked local file. */
    public void requestUploadPhoto(BaseActivity context, Fragment fragment) {
        // The back upload starts only after the front one has called back, and the event is posted
        // only after both; a value that is not a local file is passed on unchanged.
        upload(context, headIconJust, name -> {
            headIconJust = name;
            upload(context, headIconBack, back -> {
                headIconBack = back;
                EventBusUtil.INSTANCE.post(new PhotoSelectEvent(String.valueOf(fragment.hashCode()), requestJust));
            });
        });
    }

    /**
     * Receives the result for one path: the uploaded object key, or the path itself when nothing
     * was uploaded.
     */
    interface Done {
        void uploaded(String name);
    }

    static void upload(BaseActivity context, String path, Done done) {
        // Null or non-file paths, such as names already uploaded, skip the upload and call back at
        // once on the calling thread.
        if (path == null || !new File(path).isFile()) {
            done.uploaded(path);
            return;
        }
        OSSUploadUtil.uploadOss((Activity) context, path, Constant.DIR_IMG, new OSSUploadProgressCallback() {
            @Override
            public void onUploading(int current, String currentSize, String totalSize) {
            }

            @Override
            public void onSuccess(String fileName, String filePath) {
                done.uploaded(fileName);
            }

            @Override
            public void onFail() {
                // On failure done is not called, so any waiting chain stops; the loading dialog is
                // closed and a toast is shown instead.
                context.showDialogLoading(false);
                hzy.app.networklibrary.util.ToastsKt.showToast(context, "上传图片失败");
            }
        });
    }
}
