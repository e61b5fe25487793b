/*
 * Shows one analysed droplet image at a time in a dialog, with its statistics, a preview picture
 * and arrows to step through a shared list. The constructor only records the list, the index and
 * the two file paths. Views are bound in onCreate, which then draws the starting image, and show()
 * sets the arrow icons after that. showImageInfo is the single path that refreshes the text and
 * the preview for an image; the arrows, setImageList and reloadTask all go through it. Delete and
 * replace close the dialog and hand the current image to EventBus subscribers.
 */
package com.dji.tools.droplet.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.coverage.ImageEvent;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.ImageUtils;
import com.dji.tools.droplet.utils.ScreenUtils;
import com.dji.tools.droplet.utils.UnitUtils;
import com.dji.tools.droplet.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class ImageInfoDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = ImageInfoDialog.class.getSimpleName();

    private Context context = null;
    private AutoFitTextView imageInfoTitle;
    private ImageView nextArrow;
    private ImageView lastArrow;

    private TextView dropsDensityView;
    private TextView diameterView;
    private TextView coverageView;
    private TextView collectLocationView;
    private TextView dv1View;
    private TextView dv5View;
    private TextView dv9View;
    private TextView diameter50View;
    private TextView diameter100View;
    private TextView diameter150View;
    private TextView diameter200View;
    private TextView diameter250View;
    private TextView diameter300View;
    private TextView diameter350View;
    private TextView diameter400View;
    private TextView diameter400PlusView;
    private ImageButton reloadButton;

    private View noImageView;
    private View editLayout;
    private ImageView photoImageView;

    private DropletImage currentImageInfo;
    private List<DropletImage> imageInfos;
    /**
     * Position of currentImageInfo in imageInfos; the arrow handlers keep it between 0 and size -
     * 1.
     */
    private int index = 0;
    /**
     * Chooses which file loadPreview decodes. It is not reset when stepping to another image, so
     * the next image opens in the mode last chosen.
     */
    private boolean showResult = false;
    /**
     * Read only in onStart, so setFullScreen has to be called before the dialog starts for it to
     * change the window height.
     */
    private boolean fullScreen = false;
    /**
     * Fixed at construction; onCreate uses it to wire and reveal the delete and replace buttons,
     * or to hide their row.
     */
    private boolean editable;
    /**
     * Both paths are refreshed from currentImageInfo by showImageInfo on every redraw.
     */
    private String imagePath;
    private String previewPath;

    /**
     * index must be a valid position in imageInfos, because get throws otherwise. No views are
     * touched here, since they do not exist until onCreate.
     */
    public ImageInfoDialog(Context context, List<DropletImage> imageInfos, int index, boolean editable) {
        super(context, R.style.DimDialog);
        this.context = context;
        this.imageInfos = imageInfos;
        this.index = index;
        this.currentImageInfo = imageInfos.get(index);
        this.imagePath = currentImageInfo.getImageFullPath();
        this.previewPath = currentImageInfo.getMatPath();
        this.editable = editable;
    }

    /**
     * Decodes the selected file at reduced size into photoImageView. It shows noImageView instead
     * when the path is empty, the file is missing or decoding runs out of memory.
     */
    private void loadPreview() {
        long startTime = System.currentTimeMillis();
        // With showResult false the image at imagePath is loaded; with it true the mat path is
        // loaded instead. Each tap on the picture flips between the two.
        String imagePathLoad = showResult ? previewPath : imagePath;
        DebugLog2.debug("imagePath=" + imagePathLoad);
        if (!TextUtils.isEmpty(imagePathLoad) && new File(imagePathLoad).exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel, half of ARGB_8888, and has no alpha.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // This first pass reads only the image dimensions into opt, so no pixel memory is
            // allocated yet.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePathLoad, opt);
            int scaleSize = CommonUtils.calculateInSampleSize(opt, 400, 400);
            // The sample size is capped at 2, so the bitmap is at most halved in each dimension
            // however large the file is; for example, a computed 4 becomes 2.
            if (scaleSize > 2) {
                scaleSize = 2;
            }
            opt.inSampleSize = scaleSize;
            opt.inJustDecodeBounds = false;
            try {
                Bitmap newbitmap = BitmapFactory.decodeFile(imagePathLoad, opt);
                photoImageView.setImageBitmap(newbitmap);//将图片赋值给ImageView
                setPreviewVisible(true);
            } catch (OutOfMemoryError e) {
                setPreviewVisible(false);
                DebugLog2.info(e.getMessage());
                System.gc();
                System.runFinalization();
                DebugLog.error(TAG, e);
            }
            long endTime = System.currentTimeMillis();
            long consumeTime = endTime - startTime;
            DebugLog2.debug("consumeTime=" + consumeTime);
        } else {
            setPreviewVisible(false);
        }
    }

    /**
     * Besides filling the views, this resets imagePath and previewPath, so later taps on the
     * picture toggle between this image's two files. The views must already be bound, so it can
     * only run after onCreate.
     */
    private void showImageInfo(DropletImage imageInfo) {
        currentImageInfo = imageInfo;
        imagePath = currentImageInfo.getImageFullPath();
        previewPath = currentImageInfo.getMatPath();
        // The title shows a one-based position; for example, index 2 of a 7-image list gives
        // (3/7).
        imageInfoTitle.setAutoText(CommonUtils.getString(R.string.collect_image_info) + "("
                + (index + 1) + "/" + imageInfos.size() + ")");
        dropsDensityView.setText(imageInfo.getDropsPercent() + CommonUtils.getString(R.string.unit_square_centimeter));

        diameterView.setText(imageInfo.getDv5()
                + CommonUtils.getString(R.string.unit_μ));
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 12.5 stays
        // 12.5 and 40.0 becomes 40.
        String coverage = new DecimalFormat("#.##").format(imageInfo.getCoverage()) + UnitUtils.percentUnit();
        coverageView.setText(coverage);
        collectLocationView.setText(FormatUtils.formatDecimal(UnitUtils.convertLength(imageInfo.getCoordsRatio()), 1) + UnitUtils.lengthUnit(getContext()));
        dv1View.setText(imageInfo.getDv1()
                + CommonUtils.getString(R.string.unit_μ));
        dv5View.setText(imageInfo.getDv5()
                + CommonUtils.getString(R.string.unit_μ));
        dv9View.setText(imageInfo.getDv9()
                + CommonUtils.getString(R.string.unit_μ));
        // These nine counts are the buckets that ImageRunnable.classifyDroplets fills. leftCount
        // holds droplets with a ball diameter up to 50, each following field holds the next
        // 50-wide range, and interiorCount holds those above 400.
        diameter50View.setText(imageInfo.getLeftCount() + "");
        diameter100View.setText(imageInfo.getRightCount() + "");
        diameter150View.setText(imageInfo.getTopCount() + "");
        diameter200View.setText(imageInfo.getBottomCount() + "");
        diameter250View.setText(imageInfo.getCenterCount() + "");
        diameter300View.setText(imageInfo.getEdgeCount() + "");
        diameter350View.setText(imageInfo.getCornerCount() + "");
        diameter400View.setText(imageInfo.getBorderCount() + "");
        diameter400PlusView.setText(imageInfo.getInteriorCount() + "");
        // Tapping the picture toggles the view only when the original photo exists. Otherwise a
        // toast reports the failure, while loadPreview still tries whichever file showResult
        // selects.
        if (new File(imagePath).exists()) {
            photoImageView.setOnClickListener(this);
        } else {
            photoImageView.setOnClickListener(null);
            CommonUtils.showToast(R.string.image_load_failed);
        }
        loadPreview();
    }

    /**
     * Any exception thrown while switching visibility, for example from a view that is still null,
     * is logged and ignored.
     */
    private void setPreviewVisible(boolean visible) {
        try {
            if (visible) {
                photoImageView.setVisibility(View.VISIBLE);
                noImageView.setVisibility(View.GONE);
            } else {
                photoImageView.setVisibility(View.GONE);
                noImageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            DebugLog2.info(e.getMessage());
        }
    }

    /**
     * Replaces the list and position and redraws at once; the views must be bound, so call this
     * after the dialog has been created. The arrow icons are set only by show and by the arrow
     * clicks.
     */
    public void setImageList(List<DropletImage> imageInfos, int index) {
        this.imageInfos = imageInfos;
        this.index = index;
        this.currentImageInfo = imageInfos.get(index);
        showImageInfo(currentImageInfo);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Redraws whatever image is current at the moment it runs, by calling showImageInfo.
     */
    private final Runnable reloadTask = new Runnable() {

        @Override
        public void run() {
            showImageInfo(currentImageInfo);
        }
    };

    /**
     * A single listener serves every clickable view in the dialog, and the view id picks the
     * action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoPreviewClose: {
                dismiss();
                break;
            }

            case R.id.last: {
                // Stepping back always re-enables the forward arrow, and greys the back arrow once
                // the first image is reached. The next case mirrors this at size - 1.
                if (imageInfos != null && index > 0) {
                    index--;
                    showImageInfo(imageInfos.get(index));
                    if (index == 0) {
                        lastArrow.setImageResource(R.drawable.chevron_left_gray);
                    }
                    nextArrow.setImageResource(R.drawable.right_go_selector);
                }
                break;
            }

            case R.id.next: {
                if (imageInfos != null && index < imageInfos.size() - 1) {
                    index++;
                    showImageInfo(imageInfos.get(index));
                    if (index == imageInfos.size() - 1) {
                        nextArrow.setImageResource(R.drawable.chevron_right_gray);
                    }
                    lastArrow.setImageResource(R.drawable.left_go_selector);
                }
                break;
            }

            case R.id.ibt_reload:
                // Re-analyses the current image, passing reloadTask and a new Handler created on
                // the click's thread, with 0 as the last argument.
                ImageUtils.runImageAnalysis(context, reloadTask, new Handler(), currentImageInfo, 0);
                break;

            case R.id.photoImageView: {
                // Flips between the original and the result file and decodes again. The listener
                // is set only when the original exists.
                showResult = !showResult;
                loadPreview();
                break;
            }

            case R.id.delete: {
                // The dialog is closed first, and then the current image is posted to EventBus
                // subscribers as a delete request.
                dismiss();
                EventBus.getDefault().post(new ImageEvent(ImageEvent.Action.DELETE, currentImageInfo));
                break;
            }

            case R.id.replace: {
                dismiss();
                EventBus.getDefault().post(new ImageEvent(ImageEvent.Action.REPLACE, currentImageInfo));
                break;
            }

            default:
                break;
        }
    }

    /**
     * Runs on the first show. It sizes the window, binds every view, wires click handling and then
     * draws the starting image. The half-screen size set here is replaced by the setLayout call in
     * onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) ScreenUtils.getScreenWidth(getContext()) / 2;
        params.height = (int) ScreenUtils.getScreenHeight(getContext()) / 2;
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_imageinfo);
        // Touching outside the window does not close the dialog.
        setCanceledOnTouchOutside(false);
        imageInfoTitle = findViewById(R.id.imageInfoTitle);
        findViewById(R.id.photoPreviewClose).setOnClickListener(this);
        nextArrow = findViewById(R.id.next);
        nextArrow.setOnClickListener(this);
        lastArrow = findViewById(R.id.last);
        lastArrow.setOnClickListener(this);
        noImageView = findViewById(R.id.noImageView);
        photoImageView = (ImageView) findViewById(R.id.photoImageView);
        dropsDensityView = (TextView) findViewById(R.id.dropsDensity);
        diameterView = (TextView) findViewById(R.id.diameterView);
        coverageView = (TextView) findViewById(R.id.coverageView);
        collectLocationView = (TextView) findViewById(R.id.collectLocation);
        dv1View = (TextView) findViewById(R.id.dv1Value);
        dv5View = (TextView) findViewById(R.id.dv5Value);
        dv9View = (TextView) findViewById(R.id.dv9Value);
        diameter50View = (TextView) findViewById(R.id.diameter50Value);
        diameter100View = (TextView) findViewById(R.id.diameter100Value);
        diameter150View = (TextView) findViewById(R.id.diameter150Value);
        diameter200View = (TextView) findViewById(R.id.diameter200Value);
        diameter250View = (TextView) findViewById(R.id.diameter250Value);
        diameter300View = (TextView) findViewById(R.id.diameter300Value);
        diameter350View = (TextView) findViewById(R.id.diameter350Value);
        diameter400View = (TextView) findViewById(R.id.diameter400Value);
        diameter400PlusView = (TextView) findViewById(R.id.diameter400PlusValue);
        reloadButton = (ImageButton) findViewById(R.id.ibt_reload);
        reloadButton.setOnClickListener(this);
        editLayout = findViewById(R.id.editLayout);
        // Delete and replace receive listeners only when the dialog is editable; otherwise their
        // whole row is hidden.
        if (editable) {
            findViewById(R.id.delete).setOnClickListener(this);
            findViewById(R.id.replace).setOnClickListener(this);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }
        showImageInfo(currentImageInfo);
    }

    /**
     * Sizes the window each time the dialog starts. The width is the screen width less a 26 dp
     * margin. The height is the screen width in full-screen mode, otherwise the screen height less
     * the status bar and the margin. For example, at density 2 the margin is 52 px.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int margin = (int) (26 * ScreenUtils.getDensity(getContext()));
        int height = fullScreen ? (int) ScreenUtils.getScreenWidth(getContext()) :
                (int) (ScreenUtils.getScreenHeight(getContext()) -
                        ViewUtils.getStatusBarHeight(context) - margin);
        getWindow().setLayout((int) (ScreenUtils.getScreenWidth(getContext()) - margin), height);
    }

    /**
     * The arrow icons are set after super.show() because on the first show that call creates the
     * dialog and binds lastArrow and nextArrow. With a one-image list both arrows grey out at
     * once.
     */
    @Override
    public void show() {
        super.show();
        if (index == 0) {
            lastArrow.setImageResource(R.drawable.chevron_left_gray);
        } else {
            lastArrow.setImageResource(R.drawable.left_go_selector);
        }
        if (index == imageInfos.size() - 1) {
            nextArrow.setImageResource(R.drawable.chevron_right_gray);
        } else {
            nextArrow.setImageResource(R.drawable.right_go_selector);
        }
    }

}
