/*
 * Shows one photo file as a panorama in a Google VR VrPanoramaView that is driven by touch alone.
 * newInstance stores the path in the arguments, and onCreate reads it back. initView finds the
 * view, and onViewCreated configures it and loads the bitmap. onResume, onPause and onDestroyView
 * resume, pause and shut down rendering in step with the fragment's lifecycle.
 */
package com.drarenia.library.kkcamera.ui.viewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ImageUtils;
import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;

/**
 * 图片查看
 */
public class PhotoVrFragment extends ButterFragment {

    private static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";

    private VrPanoramaView panoramaView;
    private String photoPath;

    /**
     * Passing the path through the arguments lets the system recreate the fragment with the same
     * photo.
     */
    public static PhotoVrFragment newInstance(String photoPath) {
        PhotoVrFragment fragment = new PhotoVrFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHOTO_PATH, photoPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is set only when the fragment is built through newInstance.
        photoPath = getArguments().getString(EXTRA_PHOTO_PATH);
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_photo_vr;
    }

    @Override
    protected void initStatusBar() {
        // Hides the status bar and keeps the navigation icons light over a transparent navigation
        // bar.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .transparentNavigationBar()
                .navigationBarDarkIcon(false)
                .init();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        panoramaView = rootView.findViewById(R.id.panoramaView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view direction follows touch drags and flings rather than the device sensors.
        panoramaView.setPureTouchTracking(true);
        panoramaView.setTouchTrackingEnabled(true);
        panoramaView.setFlingingEnabled(true);

        // Turns off the view's built-in buttons and transition screen, so only the panorama shows.
        panoramaView.setFullscreenButtonEnabled(false);
        panoramaView.setInfoButtonEnabled(false);
        panoramaView.setStereoModeButtonEnabled(false);
        panoramaView.setTransitionViewEnabled(false);

        // A plain listener with no overrides, so load and click events are ignored.
        panoramaView.setEventListener(new VrPanoramaEventListener());

        VrPanoramaView.Options options = new VrPanoramaView.Options();
        // TYPE_MONO treats the bitmap as a single image rather than a stereo pair.
        options.inputType = VrPanoramaView.Options.TYPE_MONO;

        // Decodes the whole file into a bitmap. This relies on initView having already set
        // panoramaView.
        panoramaView.loadImageFromBitmap(ImageUtils.getBitmap(photoPath), options);
    }

    @Override
    public void onResume() {
        super.onResume();
        panoramaView.resumeRendering();
    }

    @Override
    public void onPause() {
        super.onPause();
        panoramaView.pauseRendering();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the panorama renderer once the fragment's view is destroyed.
        panoramaView.shutdown();
    }

}
