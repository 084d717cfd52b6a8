/*
 * Logs an uncaught exception and appends its time, thread name and stack trace to crash.log in the
 * app's files directory. It then hands the crash to the handler that was the default when this one
 * was built. Construct it before installing it as the default, since the constructor captures the
 * default in place at that moment.
 */
package com.jaltenor.trade.assistor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 主线程崩溃时把异常堆栈追加到 files/crash.log，再交给系统默认处理(结束进程)。
 */
public class JaltenorUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public JaltenorUncaughtExceptionHandler(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("Jaltenor", "uncaught exception in " + thread.getName(), ex);
        // FileWriter opens in append mode, so earlier crashes stay in the file. A failed write is
        // only logged, so the hand-off below still happens.
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true))) {
            pw.println(new Date() + " " + thread.getName());
            ex.printStackTrace(pw);
        } catch (IOException e) {
            Log.e("Jaltenor", "crash.log", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler the process ends itself: killProcess on its own pid, then
            // System.exit with status 10.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
