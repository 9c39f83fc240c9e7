/*
 * Full-screen dialog where the user types a scene name and hands it back to the destination
 * beneath it. Confirm returns the trimmed name without storing it. Add first saves the name
 * through SceneEditViewModel and returns it only if the save succeeds; otherwise it shows the
 * error message as a toast. Tapping the outer container closes the dialog with no result. The name
 * travels back through the SavedStateHandle of the back-stack entry underneath, under the key
 * SCENE_PICK_RESULT.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterDialogFragment;

import java.util.concurrent.TimeUnit;

public class SceneEditDialogFragment extends ButterDialogFragment {

    private FrameLayout containerFrameLayout;
    private EditText nameEditText;
    private TextView confirmTextView;
    private TextView addTextView;
    private SceneEditViewModel sceneEditViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal style with the full-screen mask theme, so the layout covers the whole window.
        setStyle(STYLE_NORMAL, R.style.KKCameraFullScreenDialog_Mask);
    }

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_scene_edit;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        containerFrameLayout = rootView.findViewById(R.id.container_frameLayout);
        nameEditText = rootView.findViewById(R.id.name_editText);
        confirmTextView = rootView.findViewById(R.id.confirm_textView);
        addTextView = rootView.findViewById(R.id.add_textView);
    }

    @Override
    protected void initStatusBar() {
        ImmersionBar.with(this)
                //隐藏状态栏
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                //解决软键盘与底部输入框冲突问题
                .keyboardEnable(true)
                .init();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this dialog, not the activity, so the view model goes away when the dialog is
        // popped.
        sceneEditViewModel = new ViewModelProvider(this).get(SceneEditViewModel.class);
        // The container is the outer area around the form; tapping it pops without writing any
        // result.
        containerFrameLayout.setOnClickListener(v -> {
            getNavController().popBackStack();
        });
        RxView.clicks(confirmTextView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    // Trimmed first, so input made only of spaces counts as empty; empty input
                    // shows a prompt toast and keeps the dialog open.
                    String name = nameEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show("请输入场景");
                        return;
                    }
                    popBackStack(name);
                });
        RxView.clicks(addTextView)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    String name = nameEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show("请输入场景");
                        return;
                    }
                    // Each click makes a new LiveData with its own observer. The observer is tied
                    // to the view lifecycle, so it is dropped when this dialog's view is
                    // destroyed.
                    sceneEditViewModel.addScene(name)
                            .observe(getViewLifecycleOwner(), result -> {
                                if (result.isSuccess()) {
                                    // Clears the field before leaving so the typed name is not
                                    // left in the input.
                                    nameEditText.setText("");
                                    popBackStack(name);
                                } else {
                                    ToastUtils.show(result.getMsg());
                                }
                            });
                });
    }

    /**
     * Order matters: popping first makes the screen beneath the current back-stack entry, and the
     * name is then written into that entry's handle. Writing before the pop would put the result
     * on this dialog's own entry, which the screen beneath does not read.
     */
    private void popBackStack(String name) {
        getNavController().popBackStack();
        getNavController().getCurrentBackStackEntry().getSavedStateHandle().set("SCENE_PICK_RESULT", name);
    }
}
