package com.drarenia.library.kkcamera.view.xhw;

import android.content.Context;
import android.util.AttributeSet;

import com.bralelor.camera.library.previewer.HZCameraPreviewer;

/**
 * The HZ camera's live preview for layouts. onResume starts it, onPause stops it, release frees
 * the renderer.
 */
public class XhwPreviewView extends HZCameraPreviewer {

    public XhwPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        releasePreview();
    }
}
