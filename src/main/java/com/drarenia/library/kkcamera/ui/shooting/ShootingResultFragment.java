/*
 * Shows the panorama held as the shooting result in the activity-scoped CameraViewModel and lets
 * the user delete or confirm it. On view creation it writes true under "SHOOT_SUCCESSFUL" on the
 * previous back stack entry, then observes the shared result. A null result sends the user back
 * with false, and a non-null one fills the view. Deleting goes through ShootingResultViewModel; on
 * success it clears the shared result and goes back with false, while confirming goes back with
 * true.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.utils.LoadingUtils;
import com.lxj.xpopup.impl.LoadingPopupView;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

public class ShootingResultFragment extends ButterFragment {

    private SubsamplingScaleImageView photoImageView;
    private TextView deleteTextView;
    private TextView confirmTextView;

    /**
     * Scoped to the activity, so it holds the same instance in which ThetaShootingFragment stored
     * the panorama before navigating here.
     */
    private CameraViewModel cameraViewModel;

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_shooting_result;
    }

    @Override
    protected void initStatusBar() {
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    @Override
    protected void initView(@NotNull View rootView) {
        super.initView(rootView);
        photoImageView = rootView.findViewById(R.id.photo_imageView);
        deleteTextView = rootView.findViewById(R.id.delete_textView);
        confirmTextView = rootView.findViewById(R.id.confirm_textView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before any button is pressed, so leaving by a path that skips popBackStack(boolean),
        // such as system back, reports true to the previous screen.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", true);
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        cameraViewModel.getShootingResult().observe(getViewLifecycleOwner(), panoramaEntity -> {
            // A null result means there is no panorama to show, so the screen closes and reports
            // false.
            if (panoramaEntity == null) {
                popBackStack(false);
            } else {
                setView(panoramaEntity);
            }
        });
    }

    private void setView(PanoramaEntity panoramaEntity) {
        // Locks the activity to landscape while the result is shown.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ShootingResultViewModel shootingResultViewModel = new ViewModelProvider(this).get(ShootingResultViewModel.class);
        photoImageView.setImage(ImageSource.uri(panoramaEntity.path));
        // True shows the confirm label and false shows the continue label; only the text changes,
        // and the click handler always pops with true.
        cameraViewModel.getOneShot().observe(getViewLifecycleOwner(), aBoolean -> {
            confirmTextView.setText(aBoolean ? "确认这张" : "继续拍摄");
        });
        // throttleFirst drops taps within 600 ms of one that went through, e.g. taps at 0, 300 and
        // 700 ms fire at 0 and 700 only.
        RxView.clicks(deleteTextView).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(unit -> {
            LoadingPopupView loadingPopupView = LoadingUtils.showLoading(getContext(), null);
            // The popup is dismissed and the message toasted on either outcome, but only success
            // clears the shared result and leaves; on failure the user stays on this screen.
            shootingResultViewModel.deletePanorama(panoramaEntity).observe(getViewLifecycleOwner(), result -> {
                ToastUtils.show(result.getMsg());
                loadingPopupView.dismiss();
                if (result.isSuccess()) {
                    cameraViewModel.setShootingResult(null);
                    popBackStack(false);
                }
            });
        });
        RxView.clicks(confirmTextView).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(unit -> popBackStack(true));
    }

    /**
     * The value must be written to the previous entry before popping, because that screen observes
     * "SHOOT_SUCCESSFUL" on its own SavedStateHandle to learn the outcome.
     */
    private void popBackStack(boolean result) {
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", result);
        getNavController().popBackStack();
    }
}
