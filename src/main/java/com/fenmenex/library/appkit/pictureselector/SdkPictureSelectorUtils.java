/*
 * Opens a PictureSelector image picker set up for choosing one portrait picture, with the chosen
 * media handed to the caller's OnResultCallbackListener. The picker offers a camera entry, a
 * square crop with a circular dimmed overlay, and compression. The two public overloads differ
 * only in whether the selector is created from an Activity or a Fragment. Both pass it to the
 * private method, which holds the whole configuration, so both entry points open the same picker.
 */
package com.fenmenex.library.appkit.pictureselector;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SizeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

public class SdkPictureSelectorUtils {

    /**
     * Ends the chain with forResult, so the picker is started here and the outcome arrives later
     * through the listener, not as a return value.
     */
    private static void selectPortrait(PictureSelector pictureSelector, OnResultCallbackListener<LocalMedia> resultCallbackListener) {
        // Sets single selection, a 1:1 crop ratio, and a circle stroke of 2 dp converted to pixels
        // for the current screen density.
        pictureSelector.openGallery(PictureMimeType.ofImage())
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .imageSpanCount(4)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isGif(false)
                .isOriginalImageControl(false)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isZoomAnim(true)
                .synOrAsy(true)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .isEnableCrop(true)
                .freeStyleCropMode(0)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .setCircleStrokeWidth(SizeUtils.dp2px(2))
                .setCircleDimmedBorderColor(Color.WHITE)
                .isCompress(true)
                .cutOutQuality(90)
                .forResult(resultCallbackListener);
    }

    public static void selectPortrait(Activity activity, OnResultCallbackListener<LocalMedia> resultCallbackListener) {
        PictureSelector pictureSelector = PictureSelector.create(activity);
        selectPortrait(pictureSelector, resultCallbackListener);
    }

    public static void selectPortrait(Fragment fragment, OnResultCallbackListener<LocalMedia> resultCallbackListener) {
        PictureSelector pictureSelector = PictureSelector.create(fragment);
        selectPortrait(pictureSelector, resultCallbackListener);
    }

}
