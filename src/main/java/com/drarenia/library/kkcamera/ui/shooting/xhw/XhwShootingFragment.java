/*
 * Runs one panorama capture on a full-screen landscape screen where the back key is blocked, and
 * shows each step of the capture. The view starts XhwShootingViewModel.shoot with the "scene"
 * argument. During shooting it switches between two animations and a step label with a one-based
 * point number. On success it either queues the record in the activity-scoped XhwCameraViewModel
 * and pops (when "fast" is set) or opens the stitching screen with the record. On failure it shows
 * the message and pops. The same "SHOOT_SUCCESSFUL" handshake as the stitching screen links it to
 * the entries above and below.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;

import com.airbnb.lottie.LottieAnimationView;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.XhwShooting;
import com.drarenia.library.kkcamera.entity.XhwShootingResult;
import com.drarenia.library.kkcamera.ui.main.XhwCameraViewModel;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;

public class XhwShootingFragment extends ButterFragment {

    /**
     * Visible during the prepare and validated steps, while captureView is hidden; the captured
     * step swaps them.
     */
    private LottieAnimationView validateView;
    private LottieAnimationView captureView;
    private TextView stepTextView;
    private TextView numberTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the stitching screen above pops and writes the flag into this entry, this screen
        // pops as well and passes the value down.
        NavBackStackEntry backStackEntry = getNavController().getCurrentBackStackEntry();
        SavedStateHandle stateHandle = backStackEntry.getSavedStateHandle();
        LiveData<Boolean> liveData = stateHandle.getLiveData("SHOOT_SUCCESSFUL");
        liveData.observe(backStackEntry, this::popBackStack);
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_xhw_shooting;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        validateView = view.findViewById(R.id.validate_view);
        captureView = view.findViewById(R.id.capture_view);
        stepTextView = view.findViewById(R.id.step_textView);
        numberTextView = view.findViewById(R.id.number_textView);
    }

    @Override
    protected void initStatusBar() {
        //设置全屏模式
        StatusBarUtils.hideFullScreen(ImmersionBar.with(this));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavBackStackEntry backStackEntry = getNavController().getPreviousBackStackEntry();
        SavedStateHandle stateHandle = backStackEntry.getSavedStateHandle();
        // Default of false for the entry below, so it reads a value whenever this screen is
        // popped.
        stateHandle.set("SHOOT_SUCCESSFUL", false);

        setView();
    }

    private void setView() {
        requireActivity().setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);

        // Enabled for the whole view lifecycle, so back presses only show a wait message; exits
        // happen only through the result branches.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        ToastUtils.show("相机正在工作, 请稍后返回");
                    }
                });

        // Passed through to the stored record's scene field.
        String scene = getArguments().getString("scene");
        XhwShootingViewModel viewModel = new ViewModelProvider(this).get(XhwShootingViewModel.class);
        viewModel.shoot(scene).observe(getViewLifecycleOwner(), shootingResult -> {
            if (XhwShootingResult.SHOOTING == shootingResult.getCode()) {
                XhwShooting shooting = shootingResult.getXhwShooting();
                // Prepare has no point yet, so the number field is cleared.
                if ("prepare".equals(shooting.getStatus())) {
                    validateView.setVisibility(View.VISIBLE);
                    captureView.setVisibility(View.INVISIBLE);
                    stepTextView.setText("准备");
                    numberTextView.setText("");
                } else if ("validated".equals(shooting.getStatus())) {
                    validateView.setVisibility(View.VISIBLE);
                    captureView.setVisibility(View.INVISIBLE);
                    stepTextView.setText("测光点");
                    // Positions are shown one-based; the addition is evaluated left to right
                    // before string concatenation, so a numeric position 0 displays as "1".
                    numberTextView.setText(shooting.getLightPosition() + 1 + "");
                } else if ("captured".equals(shooting.getStatus())) {
                    validateView.setVisibility(View.INVISIBLE);
                    captureView.setVisibility(View.VISIBLE);
                    stepTextView.setText("拍摄点");
                    numberTextView.setText(shooting.getCapturePosition() + 1 + "");
                }
            } else if (1 == shootingResult.getCode()) {
                // Fast mode skips stitching here: the record is queued on the activity-scoped
                // ViewModel and the screen returns at once with false.
                if (getArguments().getBoolean("fast")) {
                    XhwCameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(XhwCameraViewModel.class);
                    cameraViewModel.addFastTask(shootingResult.getData());
                    popBackStack(false);
                } else {
                    Bundle bundle = new Bundle();
                    // XhwGenPanoramaFragment reads the record back under this same key.
                    bundle.putSerializable("panoramaEntity", shootingResult.getData());
                    getNavController().navigate(R.id.action_xhwShootingFragment_to_xhwGenPanoramaFragment, bundle);
                }
            } else if (shootingResult.getCode() == 0) {
                ToastUtils.show(shootingResult.getMsg());
                popBackStack(false);
            }
        });
    }

    /**
     * Sets the flag on the entry below before popping, because afterwards the previous entry would
     * differ. Also serves as the observer from onCreate.
     */
    private void popBackStack(boolean success) {
        NavBackStackEntry backStackEntry = getNavController().getPreviousBackStackEntry();
        SavedStateHandle stateHandle = backStackEntry.getSavedStateHandle();
        stateHandle.set("SHOOT_SUCCESSFUL", success);
        getNavController().popBackStack();
    }
}
