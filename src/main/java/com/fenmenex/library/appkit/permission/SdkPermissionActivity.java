/*
 * Hosts a single permission request and reports its result to SdkPermissionUtils under the tag
 * from the starting intent. The intent comes from buildRuntimeIntent or buildOverlayIntent.
 * onCreate reads the type, the permission names and the tag from it, then starts an AndPermission
 * runtime or overlay request. Either callback reports granted or denied and then finishes the
 * activity with no transition animation. Because the back key is swallowed, the user cannot leave
 * while a request is pending.
 */
package com.fenmenex.library.appkit.permission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.StringDef;
import androidx.appcompat.app.AppCompatActivity;

import com.fenmenex.library.appkit.R;
import com.yanzhenjie.permission.AndPermission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SdkPermissionActivity extends AppCompatActivity {

    private static final String EXTRA_Type = "EXTRA_Type";
    private static final String EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS";
    private static final String EXTRA_TAG = "EXTRA_TAG";

    private static final String RUNTIME = "RUNTIME";
    private static final String OVERLAY = "OVERLAY";

    @StringDef({RUNTIME, OVERLAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private String type;
    private String[] permissions;
    /**
     * tag is null when the caller gave no listener, and onGranted and onDenied then report
     * nothing.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatusBar();
        setContentView(R.layout.sdk_activity_permission);

        Intent intent = getIntent();
        type = intent.getStringExtra(EXTRA_Type);
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        tag = intent.getStringExtra(EXTRA_TAG);

        // Any other type value, including a missing extra, starts neither request.
        if (RUNTIME.equals(type)) {
            requestRuntimePermission();
        } else if (OVERLAY.equals(type)) {
            requestOverlayPermission();
        }
    }

    private void transparentStatusBar() {
        try {
            // Lets the window draw its own bar backgrounds so the transparent status bar color
            // takes effect; an exception here is printed, and setup continues.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestRuntimePermission() {
        // When every requested permission is already held, the result is reported at once and no
        // prompt appears.
        if (AndPermission.hasPermissions(this, permissions)) {
            onGranted();
            finish();
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(permissions)
                    .rationale(new RuntimeRationale())
                    .onGranted(permissions -> {
                        onGranted();
                        finish();
                    })
                    .onDenied(permissions -> {
                        // 再次确认权限是否实际已授予
                        if (AndPermission.hasPermissions(SdkPermissionActivity.this, SdkPermissionActivity.this.permissions)) {
                            onGranted();
                        } else {
                            onDenied(permissions);
                        }
                        finish();
                    })
                    .start();
        }
    }

    private void requestOverlayPermission() {
        AndPermission.with(this)
                .overlay()
                .rationale(new OverlayRationale())
                .onGranted(data -> {
                    onGranted();
                    finish();
                })
                .onDenied(data -> {
                    // The overlay path has no permission names to report, so the listener receives
                    // null.
                    onDenied(null);
                    finish();
                })
                .start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the default handling never finishes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing the no_anim resource for both enter and exit removes the closing transition.
        overridePendingTransition(R.animator.no_anim, R.animator.no_anim);
    }

    private void onGranted() {
        if (tag != null) {
            SdkPermissionUtils.grant(tag);
        }
    }

    private void onDenied(List<String> permissions) {
        if (tag != null) {
            SdkPermissionUtils.deny(tag, permissions);
        }
    }

    public static Intent buildRuntimeIntent(Context context, String[] permissions, String tag) {
        Intent intent = new Intent(context, SdkPermissionActivity.class);
        intent.putExtra(EXTRA_Type, RUNTIME);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_TAG, tag);
        return intent;
    }

    public static Intent buildOverlayIntent(Context context, String tag) {
        Intent intent = new Intent(context, SdkPermissionActivity.class);
        intent.putExtra(EXTRA_Type, OVERLAY);
        intent.putExtra(EXTRA_TAG, tag);
        return intent;
    }

}
