/*
 * Shows one photo file in a SubsamplingScaleImageView so it can be panned and zoomed. The path
 * travels from newInstance through the fragment arguments to onCreate. onViewCreated then hands it
 * to the view that initView found.
 */
package com.drarenia.library.kkcamera.ui.viewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;

/**
 * 图片查看
 */
public class PhotoZoomFragment extends ButterFragment {

    private static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";

    private SubsamplingScaleImageView photoImageView;
    private String photoPath;

    public static PhotoZoomFragment newInstance(String photoPath) {
        PhotoZoomFragment fragment = new PhotoZoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHOTO_PATH, photoPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in the VR fragment, the arguments exist only when the fragment is built through
        // newInstance.
        photoPath = getArguments().getString(EXTRA_PHOTO_PATH);
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_photo_zoom;
    }

    @Override
    protected void initStatusBar() {
        // Hides the status bar like the VR fragment, but asks for dark navigation icons over the
        // transparent navigation bar.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .transparentNavigationBar()
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        photoImageView = rootView.findViewById(R.id.photo_imageView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The path is passed as a string URI, and the view loads the image itself. This relies on
        // initView having set photoImageView first.
        photoImageView.setImage(ImageSource.uri(photoPath));
    }

}
