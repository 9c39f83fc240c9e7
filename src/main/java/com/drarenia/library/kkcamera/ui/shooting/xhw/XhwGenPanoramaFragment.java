/*
 * Shows panorama stitching progress on a full-screen landscape screen where the back key is
 * blocked, then leaves either to the result screen or back down the stack. The view reads the
 * PanoramaEntity argument, starts XhwGenPanoramaViewModel.genPanorama and reacts to each result
 * code: STITCH updates the percentage, 1 hands the record to the activity-scoped CameraViewModel
 * and navigates on, and 0 shows the message and pops. Screens hand results back through a
 * "SHOOT_SUCCESSFUL" flag in back stack saved-state handles. This fragment writes the flag on the
 * entry below it and watches the flag on its own entry.
 */
package com.drarenia.library.kkcamera.ui.shooting.xhw;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;

import com.blankj.utilcode.util.SizeUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.entity.XhwGenResult;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;

public class XhwGenPanoramaFragment extends ButterFragment {
    private TextView processTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Watches this screen's own entry. When a later screen pops with a value written here,
        // this screen pops too and passes the same value one entry further down. Using the entry
        // as lifecycle owner means the value is delivered once this entry is started again.
        NavBackStackEntry backStackEntry = getNavController().getCurrentBackStackEntry();
        SavedStateHandle stateHandle = backStackEntry.getSavedStateHandle();
        LiveData<Boolean> liveData = stateHandle.getLiveData("SHOOT_SUCCESSFUL");
        liveData.observe(backStackEntry, this::popBackStack);
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_xhw_gen_panorama;
    }

    @Override
    protected void initStatusBar() {
        //设置全屏模式
        StatusBarUtils.hideFullScreen(ImmersionBar.with(this));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        processTextView = view.findViewById(R.id.process_textView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavBackStackEntry backStackEntry = getNavController().getPreviousBackStackEntry();
        SavedStateHandle stateHandle = backStackEntry.getSavedStateHandle();
        // Gives the entry below a default of false each time the view is created, so that entry
        // reads a value whenever this screen is popped.
        stateHandle.set("SHOOT_SUCCESSFUL", false);

        setView();
    }

    private void setView() {
        requireActivity().setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);

        // Bound to the view lifecycle and enabled from the start, so every back press only shows a
        // wait message; the screen leaves only through the observer branches below.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ToastUtils.show("相机正在工作, 请稍后返回");
            }
        });

        // Put under this same key by XhwShootingFragment before navigating here.
        PanoramaEntity entity = (PanoramaEntity) getArguments().getSerializable("panoramaEntity");

        // Each genPanorama call returns a new LiveData with its own subscription, so every view
        // creation starts a new stitch request.
        XhwGenPanoramaViewModel viewModel = new ViewModelProvider(this).get(XhwGenPanoramaViewModel.class);
        viewModel.genPanorama(entity).observe(getViewLifecycleOwner(), xhwGenResult -> {
            if (XhwGenResult.STITCH == xhwGenResult.getCode()) {
                // Only the last character, the percent sign, gets the 30sp span; for progress 42
                // the text is "42%", length 3, and the span covers index 2 to 3.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(xhwGenResult.getProgress() + "%");
                AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(SizeUtils.sp2px(30));
                spannableStringBuilder.setSpan(spanSize, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                processTextView.setText(spannableStringBuilder);
            } else if (1 == xhwGenResult.getCode()) {
                // Activity scope lets the record outlive this fragment so the result screen can
                // read it after navigation.
                CameraViewModel cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
                cameraViewModel.setShootingResult(xhwGenResult.getData());
                getNavController().navigate(R.id.action_xhwGenPanoramaFragment_to_shootingResultFragment);
            } else if (xhwGenResult.getCode() == 0) {
                ToastUtils.show(xhwGenResult.getMsg());
                popBackStack(false);
            }
        });
    }

    /**
     * Writes the flag on the entry below before popping; after the pop, getPreviousBackStackEntry
     * would point to a different entry. Also used as the observer in onCreate, so the flag
     * received from above is forwarded unchanged.
     */
    private void popBackStack(boolean success) {
        NavBackStackEntry backStackEntry = getNavController().getPreviousBackStackEntry();
        SavedStateHandle stateHandle = backStackEntry.getSavedStateHandle();
        stateHandle.set("SHOOT_SUCCESSFUL", success);
        getNavController().popBackStack();
    }
}
