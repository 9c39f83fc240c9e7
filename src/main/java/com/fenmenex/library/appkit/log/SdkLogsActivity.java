/*
 * Lists the log files found in the directory from SdkLogUtils.getLogDir(), newest first, and lets
 * the user open, delete or clear them. A background task loads and sorts the files and hands them
 * to the adapter. Tapping a row opens SdkLogActivity, and a long press asks before deleting that
 * one file. The clear menu item asks before a second background task deletes every listed file.
 * While either task runs, a progress bar replaces the list, and onDestroy cancels both tasks.
 */
package com.fenmenex.library.appkit.log;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmenex.library.appkit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SdkLogsActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SdkLogRecyclerAdapter recyclerAdapter;

    /**
     * Each field holds the last task of its kind that was started, so it can be cancelled later;
     * clearLogsTask stays null until the first confirmed clear.
     */
    private ClearLogsTask clearLogsTask;
    private GetLogsTask getLogsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_logs);

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        recyclerAdapter = new SdkLogRecyclerAdapter();
        recyclerAdapter.setOnItemClickListener((file, position) -> {
            startActivity(SdkLogActivity.buildIntent(SdkLogsActivity.this, file));
        });
        recyclerAdapter.setOnItemLongClickListener((file, position) -> {
            alertDeleteFile(file);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(recyclerAdapter);

        //获取日志
        getLogsTask = new GetLogsTask();
        getLogsTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sdk_menu_logs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            // The adapter's current rows decide the action: with none, only a toast appears and
            // neither a dialog nor a task starts.
            List<File> files = recyclerAdapter.getData();
            if (files == null || files.isEmpty()) {
                Toast.makeText(this, "日志已清空", Toast.LENGTH_SHORT).show();
            } else {
                alertClearAllFiles(files);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getLogsTask != null) {
            // cancel(true) also interrupts a running doInBackground, and a cancelled AsyncTask
            // skips onPostExecute, so no adapter update reaches a destroyed activity.
            getLogsTask.cancel(true);
        }
        if (clearLogsTask != null) {
            clearLogsTask.cancel(true);
        }
    }

    private void alertClearAllFiles(List<File> files) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否清空所有日志?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // A clear still in progress is cancelled before the new one starts, so only
                    // the latest task's result reaches the adapter.
                    if (clearLogsTask != null) {
                        clearLogsTask.cancel(true);
                    }
                    clearLogsTask = new ClearLogsTask();
                    // The array is built from the adapter's data at the moment of confirming, not
                    // from the list captured when the dialog was built.
                    clearLogsTask.execute(recyclerAdapter.getData().toArray(new File[files.size()]));
                })
                .create()
                .show();
    }

    private void alertDeleteFile(File file) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否删除" + file.getName() + "日志?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // The row is removed and the toast shown only when deleteFile reports success;
                    // otherwise the dialog just closes and the list is unchanged.
                    if (deleteFile(file)) {
                        recyclerAdapter.delete(file);
                        Toast.makeText(SdkLogsActivity.this, "删除日志成功", Toast.LENGTH_SHORT).show();
                    }
                })
                .create()
                .show();
    }

    /**
     * A file that no longer exists counts as deleted, so its row still leaves the list; null and
     * directories return false and are never deleted here.
     */
    private boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    private class GetLogsTask extends AsyncTask<Void, Integer, List<File>> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground: the progress bar takes the list's
            // place until onPostExecute swaps them back.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected List<File> doInBackground(Void... voids) {
            List<File> files = getFiles();
            // getFiles yields null for a missing path or directory, which becomes an empty list so
            // setNewData never receives null.
            if (files == null) {
                files = new ArrayList<>();
            } else {
                // Sorted by lastModified descending, so the newest log is first.
                Collections.sort(files, (o1, o2) -> {
                    long modified1 = o1.lastModified();
                    long modified2 = o2.lastModified();
                    // With o1 at 100 and o2 at 200 this returns 1, so o2, the newer file, comes
                    // first; equal times keep their order because Collections.sort is stable.
                    return modified1 < modified2 ? 1 : (modified1 == modified2 ? 0 : -1);
                });
            }
            return files;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerAdapter.setNewData(files);
        }

        private List<File> getFiles() {
            String dirPath = SdkLogUtils.getLogDir();
            if (dirPath != null) {
                File dir = new File(dirPath);
                // listFiles returns every entry, subdirectories included, and deleteFile never
                // deletes those.
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        // A growable copy, as a long-press delete removes the row from this list.
                        return new ArrayList<>(Arrays.asList(files));
                    }
                }
            }
            return null;
        }
    }

    private class ClearLogsTask extends AsyncTask<File, Integer, List<File>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected List<File> doInBackground(File... files) {
            // Only files that failed to delete are collected, so after onPostExecute the list
            // shows just those, or nothing when every deletion succeeded.
            List<File> newFiles = new ArrayList<>();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (!deleteFile(file)) {
                        newFiles.add(file);
                    }
                }
            }
            return newFiles;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            recyclerAdapter.setNewData(files);
        }

    }

}
