/*
 * Configures xlog and remembers the chosen log directory so other code can read it back with
 * getLogDir. When logging is enabled, every level goes to logcat. If a directory is also given,
 * records go to files named by date, one JSON object per record from SdkLogFlattener, and those
 * files are never backed up or cleaned.
 */
package com.fenmenex.library.appkit.log;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.NeverCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;

/**
 * 日志记录
 */
public class SdkLogUtils {

    private static String logDir;

    /**
     * 初始化日志记录
     *
     * @param isEnabled 是否可用
     * @param logDir 存储文件夹
     */
    public static void init(boolean isEnabled, String logDir) {
        // The directory is stored even when logging is disabled, so getLogDir still reports it.
        SdkLogUtils.logDir = logDir;
        if (isEnabled) {
            XLog.init(LogLevel.ALL,
                    new AndroidPrinter(true),
                    logDir == null ? null : new FilePrinter
                            .Builder(logDir)
                            .fileNameGenerator(new DateFileNameGenerator())
                            .backupStrategy(new NeverBackupStrategy())
                            .cleanStrategy(new NeverCleanStrategy())
                            .flattener(new SdkLogFlattener())
                            .build());
        } else {
            XLog.init(LogLevel.NONE);
        }
    }

    /**
     * 获取存储文件夹
     *
     * @return 存储文件夹
     */
    public static String getLogDir() {
        return logDir;
    }

}
