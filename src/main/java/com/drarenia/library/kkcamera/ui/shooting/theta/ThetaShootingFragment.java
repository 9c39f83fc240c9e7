/*
 * Shows progress while the Theta camera takes a shot, then opens the result screen or goes back.
 * It writes false under "SHOOT_SUCCESSFUL" on the previous entry before shooting. It also observes
 * the same key on its own entry, so when ShootingResultFragment pops with a value, this fragment
 * pops too and passes that value down. Back presses are blocked while its view exists.
 */
package com.drarenia.library.kkcamera.ui.shooting.theta;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.ui.main.CameraViewModel;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;

import org.jetbrains.annotations.NotNull;

public class ThetaShootingFragment extends ButterFragment {

    private TextView msgTextView;

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observed in onCreate with the back stack entry as owner, not the view lifecycle. The
        // value written by ShootingResultFragment while this entry is in the back stack is
        // delivered once the entry becomes active again, and it is then forwarded.
        NavBackStackEntry navBackStackEntry = getNavController().getCurrentBackStackEntry();
        navBackStackEntry.getSavedStateHandle().<Boolean>getLiveData("SHOOT_SUCCESSFUL").observe(navBackStackEntry, this::popBackStack);
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_theta_shooting;
    }

    @Override
    protected void initView(@NotNull View rootView) {
        super.initView(rootView);
        msgTextView = rootView.findViewById(R.id.msg_textView);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.hideFullScreen(ImmersionBar.with(this));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports failure to the screen below before the shot starts, so a failed or aborted shot
        // never reads as a success.
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", false);
        setView();
    }

    private void setView() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Tied to the view lifecycle and enabled from the start, so each back press only shows a
        // toast until this fragment's view is destroyed or it pops itself.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ToastUtils.show("相机正在工作, 请稍后返回");
            }
        });
        // Arguments with a "scene" string are expected; the value is passed through unchanged to
        // the save step of the view model.
        String scene = getArguments().getString("scene");
        new ViewModelProvider(this).get(ThetaShootingViewModel.class).shoot(scene).observe(getViewLifecycleOwner(), shootingResult -> {
            msgTextView.setText(shootingResult.getMsg());
            // 1: success, 0: failure, other codes are progress updates
            if (1 == shootingResult.getCode()) {
                new ViewModelProvider(requireActivity()).get(CameraViewModel.class).setShootingResult(shootingResult.getData());
                getNavController().navigate(R.id.action_thetaShootingFragment_to_shootingResultFragment);
            } else if (shootingResult.getCode() == 0) {
                ToastUtils.show(shootingResult.getMsg());
                popBackStack(false);
            }
        });
    }

    private void popBackStack(boolean result) {
        getNavController().getPreviousBackStackEntry().getSavedStateHandle().set("SHOOT_SUCCESSFUL", result);
        getNavController().popBackStack();
    }
}
