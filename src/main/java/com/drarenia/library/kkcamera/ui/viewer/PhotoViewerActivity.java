/*
 * Shows one photo, taken from the "photoPath" intent extra, in either a VR panorama fragment or a
 * zoomable fragment, chosen by the mode held in PhotoViewerViewModel. Tapping the mode icon asks
 * the view model to store the other mode. Once it is stored, the mode LiveData changes and this
 * observer swaps both the fragment and the icon.
 */
package com.drarenia.library.kkcamera.ui.viewer;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;

import com.jakewharton.rxbinding4.view.RxView;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterActivity;

import java.util.concurrent.TimeUnit;

/**
 * 图片查看
 */
public class PhotoViewerActivity extends ButterActivity {

    private AppCompatImageView modeImageView;

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_activity_photo_viewer;
    }

    @Override
    protected void initView() {
        super.initView();
        modeImageView = findViewById(R.id.mode_imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String photoPath = getIntent().getStringExtra("photoPath");
        PhotoViewerViewModel viewModel = new ViewModelProvider(this).get(PhotoViewerViewModel.class);

        // Any mode other than "VR", "ZOOM" included, shows the zoom fragment.
        viewModel.getPhotoViewerMode().observe(this, mode -> {
            if ("VR".equals(mode)) {
                // commitAllowingStateLoss lets the replace go through, instead of throwing, if the
                // mode arrives after the activity state was saved.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frameLayout, PhotoVrFragment.newInstance(photoPath))
                        .commitAllowingStateLoss();
                modeImageView.setImageResource(R.drawable.kkcamera_ic_photo_zoom);
                // throttleFirst passes the first tap and drops any further taps within the next
                // 600 ms.
                RxView.clicks(modeImageView).throttleFirst(600, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> viewModel.setPhotoViewerMode("ZOOM"));
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frameLayout, PhotoZoomFragment.newInstance(photoPath))
                        .commitAllowingStateLoss();
                modeImageView.setImageResource(R.drawable.kkcamera_ic_photo_vr);
                RxView.clicks(modeImageView).throttleFirst(600, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> viewModel.setPhotoViewerMode("VR"));
            }
        });
    }

}
