/*
 * Each showWaitingProgress builds a new modal dialog that only its cancel button or
 * closeWaitingProgress can close. Worker threads report through updateWaitingProgress, which
 * stores the value for getCurProgress and posts the bar update to the main looper.
 * closeWaitingProgress clears mDialog, so updates posted after it are dropped.
 */
package com.ixdario.yunpan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/** A horizontal progress dialog whose cancel button runs the given task. */
public class MyWaitingProgress {
    private final Context mContext;
    private final String mTitle;
    /**
     * Bound to the main looper, so posts run on the UI thread whichever thread built this object.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mDialog;
    /**
     * volatile because one thread writes it through updateWaitingProgress and another may read it
     * through getCurProgress.
     */
    private volatile int mCurProgress;

    public MyWaitingProgress(Context context, String title) {
        mContext = context;
        mTitle = title;
    }

    /**
     * Each call makes a new dialog; an earlier one stays open unless closeWaitingProgress ran
     * first.
     */
    public void showWaitingProgress(int max, final Runnable onCancel) {
        mCurProgress = 0;
        mDialog = new ProgressDialog(mContext);
        mDialog.setTitle(mTitle);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMax(max);
        // Back and taps outside do not close it.
        mDialog.setCancelable(false);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancel.run();
            }
        });
        mDialog.show();
    }

    /** May be called from any thread; the dialog is updated on the UI thread. */
    public void updateWaitingProgress(final int progress) {
        mCurProgress = progress;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog may already be closed when this runs; the check drops such late
                // updates.
                if (mDialog != null) {
                    mDialog.setProgress(progress);
                }
            }
        });
    }

    public int getCurProgress() {
        return mCurProgress;
    }

    public void closeWaitingProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so that a second close does nothing.
            mDialog = null;
        }
    }
}
