package com.dji.tools.droplet.module;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.widget.ImageRunnable;

/**
 * Debug screen that renders an ImageRunnable bitmap for a value from -100 to 100. The seek bar
 * (0..200, starting at 100) or the volume keys change the value. Each change shows the progress
 * dialog and starts a worker thread, and only the latest render puts its bitmap in the image view
 * and dismisses the dialog. Tapping the image re-renders the current value, but only on every
 * second tap.
 */
public class DebugActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView imageView;
    private TextView valueText;
    private SeekBar seekBar;
    /**
     * Counts the renders started; it is read and written only on the UI thread, so the newest
     * render can be recognised.
     */
    private int renderCount;

    /**
     * The id is ignored, so every dialog id yields the same indeterminate, cancelable progress
     * dialog.
     */
    protected Dialog onCreateDialog(int id) {
        final ProgressDialog progressDialog = new ProgressDialog(DebugActivity.this);
        progressDialog.setMessage("Please wait while loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    public void startProcess(final int value) {
        // Dialog id 1 is built by onCreateDialog and dismissed from the worker thread through
        // runOnUiThread, by the latest render only.
        final int render = ++renderCount;
        showDialog(1);
        valueText.setText("" + value);
        DebugLog.log("TAG", "startProcess value = " + value);
        new Thread(new Runnable() {
            public void run() {
                // Runs synchronously on this worker thread, so the work stays off the UI thread
                // until getBitmap hands over the result.
                ImageRunnable rs = new ImageRunnable(DebugActivity.this, null, 1, value);
                rs.run();
                final Bitmap bitmap = rs.getBitmap();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // An older render finishing late would cover the newer picture.
                        if (render != renderCount) {
                            return;
                        }
                        dismissDialog(1);
                        imageView.setBackground(null);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return super.dispatchKeyEvent(e);
    }

    private boolean toggled = false;

    /**
     * Only every second tap renders: the first tap flips toggled to true, and the second renders
     * progress minus 100 and flips it back.
     */
    public void onClick(View v) {
        if (toggled) {
            startProcess(seekBar.getProgress() - 100);
        }
        toggled = !toggled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        valueText = (TextView) findViewById(R.id.tv_value);
        imageView = (ImageView) findViewById(R.id.iv_view);
        seekBar = (SeekBar) findViewById(R.id.sb_select);
        // Max is set before progress so 100 sits mid-range. The listener is attached afterwards,
        // so this initial value starts no render, and the text shows 0, matching 100 minus 100.
        seekBar.setMax(200);
        seekBar.setProgress(100);
        seekBar.setOnSeekBarChangeListener(this);
        imageView.setOnClickListener(this);
        valueText.setText("0");
    }

    /**
     * 音量键调节进度
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = seekBar.getProgress();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // SeekBar clamps progress to 0..200, and a real change calls onProgressChanged,
                // which starts the render; at either end the step changes nothing.
                seekBar.setProgress(++progress);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                seekBar.setProgress(--progress);
                return true;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                // Consumed so the mute key does nothing on this screen.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DebugLog.log("TAG", "onProgressChanged progress = " + progress);
        // Fires for key-driven and touch changes alike; for example, progress 150 gives a value of
        // 50.
        startProcess(progress - 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
