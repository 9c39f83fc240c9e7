/*
 * Hosts a navigation graph whose start destination is chosen at runtime from the action extra of
 * the launching intent. onCreate routes that action to a gate: GPS and location permission for
 * shooting or management, storage read permission for uploading. A passed gate sets the graph's
 * start destination. A failed gate shows a non-cancelable dialog: its negative button finishes the
 * activity, and its positive button opens a settings screen under a request code that
 * onActivityResult uses to recheck or rerun the gate. navController and navGraph are assigned in
 * onCreate before any gate runs, and the later setGraph calls depend on that order.
 */
package com.drarenia.library.kkcamera.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;

import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterActivity;
import com.drarenia.library.kkcamera.entity.UploadingArgs;
import com.fenmenex.library.appkit.permission.SdkPermissionUtils;
import com.fenmenex.library.appkit.utilcode.subutils.LocationUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class MainActivity extends ButterActivity {

    /**
     * Keys shared by buildIntent and the reads in onCreate and uploading; renaming one side alone
     * breaks routing.
     */
    private final static String EXTRA_ACTION = "action";
    private final static String EXTRA_UPLOAD_ARGS = "uploadingArgs";

    /**
     * Codes 1 to 3 return from the app permission settings screen and lead to a plain permission
     * recheck; codes 4 and 5 return from the location source settings screen and rerun the whole
     * gate, so GPS is checked again.
     */
    private final static int REQUEST_CODE_SETTING_TO_SHOOTING = 1;
    private final static int REQUEST_CODE_SETTING_TO_MANAGEMENT = 2;
    private final static int REQUEST_CODE_SETTING_TO_UPLOADING = 3;
    private final static int REQUEST_CODE_SETTING_TO_GRANT_SHOOTING = 4;
    private final static int REQUEST_CODE_SETTING_TO_GRANT_MANAGEMENT = 5;

    /**
     * Inflated once in onCreate, then reused: each route changes its start destination before
     * passing it to setGraph.
     */
    private NavGraph navGraph;
    private NavController navController;

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host_fragment id must exist in kkcamera_activity_main, or no controller can be
        // found.
        navController = getNavController(R.id.host_fragment);
        // The graph is inflated but not attached here, so the host shows nothing until a gate
        // passes and calls setGraph.
        navGraph = navController.getNavInflater().inflate(R.navigation.kkcamera_nav_graph_main);

        // A missing extra yields null, which matches no branch and falls to the toast and finish
        // below.
        Action action = (Action) getIntent().getSerializableExtra(EXTRA_ACTION);
        if (action == Action.SHOOTING) {
            grantToShooting();
        } else if (action == Action.PANORAMA_MANAGEMENT) {
            grantToManagement();
        } else if (action == Action.PANORAMA_UPLOADING) {
            // Uploading needs only storage read access, so it skips the GPS and location checks
            // used by the other two actions.
            SdkPermissionUtils.requestRuntime(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new SdkPermissionUtils.OnPermissionListener() {
                @Override
                public void onGranted() {
                    uploading();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    // The dialog cannot be dismissed by back or outside taps, so the user must
                    // either finish or go to settings, whose return is handled as code 3 in
                    // onActivityResult.
                    new AlertDialog.Builder(
                            MainActivity.this)
                            .setTitle("提示")
                            .setMessage("未获取到您的访问相册及文件权限，请打开访问相册及文件后再试试！")
                            .setNegativeButton("不了", (dialog, which) -> finish())
                            .setPositiveButton("去打开", (dialog, which) -> AndPermission.with(MainActivity.this).runtime().setting().start(REQUEST_CODE_SETTING_TO_UPLOADING))
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        } else {
            ToastUtils.show("未知类型");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 to 3 finish if permissions are still missing instead of showing the dialog
        // again; codes 4 and 5 call back into a gate that may show its dialog again.
        switch (requestCode) {
            case REQUEST_CODE_SETTING_TO_SHOOTING: {
                // Both fine and coarse location must be granted; holding only one leads to finish.
                if (AndPermission.hasPermissions(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )) {
                    shooting();
                } else {
                    finish();
                }
                break;
            }
            case REQUEST_CODE_SETTING_TO_MANAGEMENT: {
                if (AndPermission.hasPermissions(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )) {
                    management();
                } else {
                    finish();
                }
                break;
            }
            case REQUEST_CODE_SETTING_TO_UPLOADING: {
                if (AndPermission.hasPermissions(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )) {
                    uploading();
                } else {
                    finish();
                }
                break;
            }
            // Back from location source settings, the gate reruns from the GPS check, so if GPS is
            // still off the same dialog appears again.
            case REQUEST_CODE_SETTING_TO_GRANT_SHOOTING: {
                grantToShooting();
                break;
            }
            case REQUEST_CODE_SETTING_TO_GRANT_MANAGEMENT: {
                grantToManagement();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * GPS must be on before location permissions are requested; otherwise the user is offered the
     * system location settings, whose return arrives as code 4.
     */
    private void grantToShooting() {
        if (LocationUtils.isGpsEnabled()) {
            SdkPermissionUtils.requestRuntime(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            }, new SdkPermissionUtils.OnPermissionListener() {
                @Override
                public void onGranted() {
                    shooting();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    // Positive opens app permission settings under code 1, whose return is
                    // rechecked without another dialog.
                    new AlertDialog.Builder(
                            MainActivity.this)
                            .setTitle("提示")
                            .setMessage("未获取到您的定位权限，请打开定位权限后再试试！")
                            .setNegativeButton("不了", (dialog, which) -> finish())
                            .setPositiveButton("去打开", (dialog, which) -> AndPermission.with(MainActivity.this).runtime().setting().start(REQUEST_CODE_SETTING_TO_SHOOTING))
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        } else {
            new AlertDialog.Builder(
                    this)
                    .setTitle("提示")
                    .setMessage("您的位置信息未打开, 请打开后再试试")
                    .setNegativeButton("不了", (dialog, which) -> finish())
                    .setPositiveButton("去打开", (dialog, which) -> startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_SETTING_TO_GRANT_SHOOTING))
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Same gate as grantToShooting, but it ends in management() and uses codes 2 and 5.
     */
    private void grantToManagement() {
        if (LocationUtils.isGpsEnabled()) {
            SdkPermissionUtils.requestRuntime(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            }, new SdkPermissionUtils.OnPermissionListener() {
                @Override
                public void onGranted() {
                    management();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    new AlertDialog.Builder(
                            MainActivity.this)
                            .setTitle("提示")
                            .setMessage("未获取到您的定位权限，请打开定位权限后再试试！")
                            .setNegativeButton("不了", (dialog, which) -> finish())
                            .setPositiveButton("去打开", (dialog, which) -> AndPermission.with(MainActivity.this).runtime().setting().start(REQUEST_CODE_SETTING_TO_MANAGEMENT))
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        } else {
            new AlertDialog.Builder(
                    this)
                    .setTitle("提示")
                    .setMessage("您的位置信息未打开, 请打开后再试试")
                    .setNegativeButton("不了", (dialog, which) -> finish())
                    .setPositiveButton("去打开", (dialog, which) -> startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_SETTING_TO_GRANT_MANAGEMENT))
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * oneShot=false is passed as the arguments of the shooting start destination.
     */
    private void shooting() {
        Bundle args = new Bundle();
        args.putBoolean("oneShot", false);

        navGraph.setStartDestination(R.id.shootingFragment);

        navController.setGraph(navGraph, args);
    }

    /**
     * Management starts with no arguments.
     */
    private void management() {
        navGraph.setStartDestination(R.id.managementFragment);
        navController.setGraph(navGraph);
    }

    /**
     * The extra is read again from the intent on each call; a missing extra passes null into the
     * view model.
     */
    private void uploading() {
        final UploadingArgs uploadingArgs = (UploadingArgs) getIntent().getSerializableExtra(EXTRA_UPLOAD_ARGS);

        // Scoped to this activity, so fragments that request Uploading2ViewModel from the activity
        // share this instance and its restored lists.
        Uploading2ViewModel vm = new ViewModelProvider(MainActivity.this).get(Uploading2ViewModel.class);

        vm.setUploadingArgs(uploadingArgs);
        // The restore LiveData is set once with true or false, and the graph is attached in both
        // cases since the value is ignored.
        vm.recoveryUploadingCache().observe(MainActivity.this, ready -> {
            navGraph.setStartDestination(R.id.uploadingFragment);
            navController.setGraph(navGraph);
        });
    }

    /**
     * Both extras are always written; uploadingArgs may be null for actions that never read it.
     */
    public static Intent buildIntent(Context context, Action action, UploadingArgs uploadingArgs) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_UPLOAD_ARGS, uploadingArgs);
        return intent;
    }
}
