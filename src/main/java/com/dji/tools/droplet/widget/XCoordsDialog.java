/*
 * Lets the user pick an x coordinate from evenly spaced steps across totalWidth, centred on zero.
 * Each choice is written into exportTarget as its coordinate, together with an image name built
 * from valueSource. On the complete button the dialog closes, the image at filePath is scaled and
 * saved to exportTarget's full path, and the media scanner is told about the new file. Image
 * analysis then runs with completeAction and the handler. stepWidth, totalWidth, filePath,
 * exportTarget and valueSource must be set before onCreate, and stepWidth must not be zero.
 */
package com.dji.tools.droplet.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.DropletPaths;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

public class XCoordsDialog extends AlertDialog implements View.OnClickListener,NumberPicker.OnValueChangeListener {
    private NewNumberPicker2 picker;
    Button completeButton;
    private int stepWidth;
    private int totalWidth;
    private Context context;
    View.OnClickListener completeListener;
    private int currentValue;
    private String filePath;
    private DropletImage exportTarget;
    private Droplet2 valueSource;
    private Handler handler;
    private Runnable completeAction;

    protected XCoordsDialog() {
        super(null);
    }

    public int toXCoords(int pickPos){
        // Maps a picker position to a coordinate: with stepWidth 10 and totalWidth 100, position 0
        // gives -50, position 5 gives 0 and position 10 gives 50.
        return (stepWidth * pickPos - totalWidth / 2);
    }

    public String formatValue(int value){
        String s=String.valueOf(toXCoords(value));
        DebugLog.verbose("DeleteBindDialog","format,value ="+value);
        return s;
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_complete:
                dismiss();
                File filetmp=new File(filePath);
                // If the source image is absent, nothing is saved or analysed, but the dialog is
                // still dismissed.
                if (filetmp.exists()) {
                    String fullPath = exportTarget.getImageFullPath();
                    // createNewFile below throws IOException when the parent directory is missing,
                    // so the directory step comes first.
                    ImageUtils.ensureDirectory(exportTarget.getImagePath());
                    File file = new File(fullPath);
                    try {
                        file.createNewFile();
                        ImageUtils.scaleAndSaveImage(filetmp, file);
                        MediaScannerConnection.scanFile(this.context, new String[]{file.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                    } catch (IOException e) {
                        Log.w("ExternalStorage", "Error writing " + file, e);
                        // Nothing was written, so there is nothing to analyse.
                        break;
                    }
                    ImageUtils.runImageAnalysis(this.context, completeAction, handler, exportTarget, valueSource.getCurveType());
                }
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_x_coord);
        picker = (NewNumberPicker2) findViewById(R.id.np_dialog);
        completeButton = (Button) findViewById(R.id.bt_complete);
        completeButton.setOnClickListener(this);

        // Integer division drops any part of totalWidth beyond a whole step; the labels array
        // holds one label for each position from 0 to stepCount.
        int stepCount = totalWidth / stepWidth;
        String[] labels = new String[stepCount + 1];
        for (int i = 0; i <= stepCount; ++i) {
            labels[i] = formatValue(i);
        }
        picker.setDisplayedValues(labels);
        picker.setOnValueChangedListener(this);
        picker.setMaxValue(stepCount);
        picker.setMinValue(0);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        // Starts in the middle; with 10 steps this is position 5, coordinate 0.
        picker.setValue(totalWidth / stepWidth / 2);
        // onValueChange is not called for setValue, so the coordinates and image name are set
        // here from the picker's starting position.
        onValueChange(picker, 0, picker.getValue());
        // Created on the thread running onCreate, and used only later, when the complete button
        // starts the analysis.
        handler=new Handler();
    }

    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int value = toXCoords(newVal);
        currentValue=newVal;
        exportTarget.setCoords(value);
        DebugLog.debug("DeleteBindDialog","onValueChange,oldVal ="+oldVal+",newVal ="+newVal+",xCoords ="+value);
        exportTarget.setImageName(DropletPaths.getImageName(valueSource, value));
    }

    static class ClickCompleteTask implements Runnable {

        XCoordsDialog dialog;

        ClickCompleteTask() {
        }

        public void run() {
            // Calls the separate completeListener field, not this dialog's own onClick, and passes
            // the complete button as the view.
            this.dialog.completeListener.onClick(this.dialog.completeButton);
        }
    }
}
