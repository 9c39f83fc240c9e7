/*
 * Checks the log list and log detail screens against files written by the module's own logging.
 * The host start sets up the log directory, one record is logged, and an older file in the same
 * format is added beside it. The list screen must then show both files, and opening today's file
 * shows its records with their level. A long press deletes one file after confirmation, and the
 * menu clears the rest. Dialogs are answered through the latest shown dialog, and rows are reached
 * by scrolling and laying out the list.
 */
package com.fenmenex.library.appkit.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenia.library.kkcamera.example.HostExample;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.fenmenex.library.appkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import uni.dcloud.io.kk100bbzcamera.CameraAppProxy;

/** The log screens over the files that the module's logging writes. */
@RunWith(RobolectricTestRunner.class)
public class SdkLogsActivityTest {

    /**
     * Scrolls first so the row at that position gets laid out, then forces measure and layout at
     * 480 by 800. Returns null if the layout manager did not place the row.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the newest dialog, then idles so the resulting work and list
     * update run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostExample.idle();
    }

    @Test
    public void logsAreListedOpenedDeletedAndCleared() throws Exception {
        // The host's start sets up the logging into <cache>/logs; an older day's file lies beside today's.
        HostExample.givePhone("THETA12345678.OSC");
        new CameraAppProxy().onCreate(RuntimeEnvironment.getApplication());
        File dir = new File(SdkLogUtils.getLogDir());
        XLog.tag("相机").w("已连接");
        // Waits until the logged record has produced exactly one file in the log directory.
        HostExample.await(() -> dir.list() != null && dir.list().length == 1);
        File older = new File(dir, "2020-01-01");
        try (FileWriter writer = new FileWriter(older)) {
            // The older file holds a line made by the same flattener, so it has the same format as
            // a real record.
            writer.write(new SdkLogFlattener().flatten(LogLevel.INFO, "旧", "旧日志") + "\n");
        }
        // A modification time of zero makes this the oldest file; the list is expected to show it
        // at position 1, after today's.
        older.setLastModified(0);

        SdkLogsActivity logs = Robolectric.buildActivity(SdkLogsActivity.class).setup().get();
        RecyclerView files = logs.findViewById(R.id.recyclerView);
        HostExample.await(() -> files.getAdapter().getItemCount() == 2);
        assertEquals("2020-01-01", text(row(files, 1), R.id.name_textView));

        // Open today's file: its records.
        row(files, 0).performClick();
        SdkLogActivity log = (SdkLogActivity) HostExample.startNext(logs);
        RecyclerView sections = log.findViewById(R.id.recyclerView);
        HostExample.await(() -> sections.getAdapter().getItemCount() > 0);
        View section = null;
        // Scans rows until one shows the message logged above. The loop has no bound, so a missing
        // record ends in an exception when text is called on a null row.
        for (int i = 0; section == null; i++) {
            View shown = row(sections, i);
            section = text(shown, R.id.message_textView).equals("已连接") ? shown : null;
        }
        // The level W follows from the warn call used to log the record.
        assertEquals("W", text(section, R.id.level_textView));

        // Delete the older one by a long press.
        row(files, 1).performLongClick();
        confirm();
        assertFalse(older.exists());
        assertEquals(1, files.getAdapter().getItemCount());

        // Clear all from the menu; once empty, there is nothing to clear.
        shadowOf(logs).clickMenuItem(R.id.action_clear);
        confirm();
        // The task lists the files it could not delete.
        HostExample.await(() -> files.getAdapter().getItemCount() == 0);
        shadowOf(logs).clickMenuItem(R.id.action_clear);
        // With the list empty, a second clear is expected to show this toast.
        assertEquals("日志已清空", ShadowToast.getTextOfLatestToast());
    }
}
