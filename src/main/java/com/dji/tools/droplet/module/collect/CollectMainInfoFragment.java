/*
 * Backs the form for creating or editing a droplet test, kept in the shared curve object.
 * loadCurveIntoForm fills the fields from curve, and refreshImageGrid turns paper length and
 * interval into a count of photo slots and their coordinates for the grid. Tapping an empty slot
 * saves if needed and opens capture for that slot, while tapping a filled slot opens the image
 * dialog. Changing a paper size once photos exist asks first, and confirming deletes every photo.
 * syncCurve copies the form back into curve before saving or opening more info, and EventBus
 * events replace curve or delete or retake a photo.
 */
package com.dji.tools.droplet.module.collect;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.coverage.DropletPaths;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.coverage.ImageEvent;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.utils.ActivityHelper;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.ImageUtils;
import com.dji.tools.droplet.utils.UnitUtils;
import com.dji.tools.droplet.utils.ViewUtils;
import com.dji.tools.droplet.utils.permissionHandler.PermissionRequester;
import com.dji.tools.droplet.widget.ImageAdapter;
import com.dji.tools.droplet.widget.ImageInfoDialog;
import com.dji.tools.droplet.widget.MyGridView;
import com.dji.tools.droplet.widget.NewLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CollectMainInfoFragment extends CollectBaseFragment implements View.OnClickListener {

  private static final String LOG_TAG = CollectMainInfoFragment.class.getSimpleName();
  private EditText mEtCollectName;
  private EditText mEtCollectCreateName;
  private EditText mEtCollectCreateTime;
  private EditText mEtCreatePaperLength;
  private EditText mEtCreatePaperSpace;
  private TextView mPhotoNeed;
  private MyGridView mGridView;

  private View mMoreInfoView;

  private View saveCurve;

  private ImageAdapter mImageAdapter;
  /**
   * Slot coordinates from DropletUtils.splitPoints, in hundredths of the converted size; a grid
   * position indexes this array, and it is null when splitPoints returns null.
   */
  private int[] coordinates;
  private List<DropletImage> images;
  /**
   * Grid position of the slot being captured; it is passed to openCapture and kept when an event
   * finds no matching coordinate.
   */
  private int selectCoordinateIndex;

  private ImageInfoDialog mImageInfoDialog;

  private Dialog modifyDialog;

  private View rootView;
  private int year;
  private int month;
  private int day;
  private int hour;
  private int minute;
  /**
   * Capture time in epoch millis, shown in the time field and set from the stored value, the
   * current clock or the picker.
   */
  private long time;

  /**
   * True between onResume and onPause; text set while the form is filled during onCreateView
   * therefore never opens the size dialog.
   */
  private boolean resumed;
  private Animation animation = null;
  private float paperLength = 0; // 检测纸长度
  private float paperInterval = 0; // 检测纸间隙
  /**
   * Slot count from the last valid paper size; checkPhotoLimit reads it both when the grid
   * refreshes and on save.
   */
  private int numberOfPhotos;
  private ScrollView mScrollView;
  private String[] locations;
  private Spinner locationSpinner;
  private EditText locateHeight;
  private EditText airlineOffset;
  private TextView locateHeightTxt;
  private TextView airlineOffsetTxt;
  private TextView testLengthTxt;
  private TextView testIntervalTxt;

  // 当前选中网格项对应的坐标值
  public int selectedCoordinate = -1;

  /**
   * Only hour and minute come from the picker; pickedTimeToday puts them on today's date, so any
   * date stored earlier is replaced with the current day.
   */
  private TimePickerDialog.OnTimeSetListener mOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i2) {
      // Hour and minute are kept so that the next picker opens on the value picked last.
      hour = i;
      minute = i2;
      time = pickedTimeToday();
      mEtCollectCreateTime.setText(FormatUtils.formatTime("yyyy/MM/dd HH:mm",time), TextView.BufferType.EDITABLE);
    }
  };

  /**
   * Set just before the cancel path writes the old size back, so the watcher ignores exactly that
   * one programmatic change.
   */
  private boolean skipNextTextChange = false;

  /**
   * Runs on each resume, so the four titles pick up the current length-unit suffix every time the
   * page returns.
   */
  private void refreshTitles() {
    locateHeightTxt.setText(CommonUtils.getString(R.string.test_paper_locate_height) + UnitUtils.lengthUnitSuffix());
    airlineOffsetTxt.setText(CommonUtils.getString(R.string.airline_offset) + UnitUtils.lengthUnitSuffix());
    testLengthTxt.setText(CommonUtils.getString(R.string.dialog_title_test_length) + UnitUtils.lengthUnitSuffix());
    testIntervalTxt.setText(CommonUtils.getString(R.string.dialog_title_test_space) + UnitUtils.lengthUnitSuffix());
  }

  private void updateActionBar() {
    if (activity == null) {
      activity = (BaseActivity) getActivity();
    }

    if (activity != null && activity.toolBar != null) {
      // A status of 0 gives the new-test title; any other status gives the edit title.
      if (status == 0) {
        activity.setupToolBarRes(R.string.new_exam);
      } else {
        activity.setupToolBarRes(R.string.edit_exam);
      }

      activity.toolBar.setRightButton1Listener(null);
      activity.toolBar.setBackButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.onBackPressed();
        }
      });
    }
  }

    /**
     * 更新截取画面列表
     */
    private void refreshImageGrid() {
        DebugLog2.debug("");
        if (validatePaperSize(false)) {
            // The cast truncates: a length of 1.0 and an interval of 0.25 give 4 + 1 = 5 slots,
            // and 1.0 and 0.3 give 3 + 1 = 4. Both sizes are positive here, so the count is at
            // least 1 unless the cast saturates at Integer.MAX_VALUE and the +1 wraps negative.
            numberOfPhotos = (int) (paperLength / paperInterval) + 1; //(检测纸长度/间隙)+1
            if (numberOfPhotos <= 0) { //计算结果不大于0时显示0张
                numberOfPhotos = 0;
            }
            mPhotoNeed.setText(numberOfPhotos + CommonUtils.getString(R.string.photo_num));
            // Here the limit check only shows a toast; save is where it blocks.
            checkPhotoLimit();

            // Sizes are scaled by 100 and truncated, so 1.25 becomes 125, the same scaling
            // syncCurve uses when it stores them.
            int[] coordinatesTemp = DropletUtils.splitPoints((int) (paperLength * 100), (int) (paperInterval * 100));
            if (coordinatesTemp!=null){
                coordinates = coordinatesTemp;
            } else{
                coordinates = null;
                images.clear();
            }
        } else {
          // With an invalid size the photo list is emptied, but coordinates keeps its previous
          // array.
          images.clear();
        }

        // The adapter is built once per new root view and gets the images list at that point;
        // later refreshes only hand it new coordinates.
        if (mImageAdapter == null) {
            mImageAdapter = new ImageAdapter(activity, coordinates,images);
            mGridView.setAdapter(mImageAdapter);
        }else {
            mImageAdapter.setCoordinates(coordinates);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {

        mEtCreatePaperLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires on programmatic setText; showPaperEditDialog decides
                // whether to prompt, and the grid is recomputed from the new text in either case.
                showPaperEditDialog(0);
                refreshImageGrid();
            }
        });

        mEtCreatePaperSpace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showPaperEditDialog(1);
                refreshImageGrid();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCoordinateIndex = position;
                // The adapter's item id is taken as the slot's coordinate, and a slot with no
                // photo starts capture.
                selectedCoordinate = (int)mImageAdapter.getItemId(position);
                if(mImageAdapter.getPhoto(position)==null){
                    startCapture();
                }else {
                    showImageInfo(position);
                }
            }
        });

        // Both views are handled by the switch in onClick.
        saveCurve.setOnClickListener(this);
        mMoreInfoView.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        mScrollView = (ScrollView) rootView.findViewById(R.id.mScrollView);
        mEtCollectName = (EditText) rootView.findViewById(R.id.et_collect_name);

        mEtCollectCreateName = (EditText) rootView.findViewById(R.id.et_collect_create_name);
        mEtCollectCreateTime = (EditText) rootView.findViewById(R.id.et_collect_create_time);
        locationSpinner = (Spinner) rootView.findViewById(R.id.test_paper_location);
        locateHeightTxt = (TextView) rootView.findViewById(R.id.locate_height_title);
        locateHeight = (EditText) rootView.findViewById(R.id.et_collect_locate_height);
        airlineOffsetTxt = (TextView) rootView.findViewById(R.id.drone_center_line_offset_title);
        airlineOffset = (EditText) rootView.findViewById(R.id.et_drone_center_line_offset);
        testLengthTxt = (TextView) rootView.findViewById(R.id.test_length_title);
        mEtCreatePaperLength = (EditText) rootView.findViewById(R.id.et_collect_create_paper_length);
        testIntervalTxt = (TextView) rootView.findViewById(R.id.test_interval_title);
        mEtCreatePaperSpace = (EditText) rootView.findViewById(R.id.et_collect_create_paper_space);

        mPhotoNeed = (TextView) rootView.findViewById(R.id.photoNeedView);
        mGridView = (MyGridView) rootView.findViewById(R.id.mGridView);
        // The photo list is created with the views, so each new root view starts with no photos
        // until loadImages fills it.
        this.images = new ArrayList<>();
        mMoreInfoView = rootView.findViewById(R.id.moreInfoView);
        saveCurve = rootView.findViewById(R.id.saveCurve);
        NewLinearLayout mCreateTimeLL = (NewLinearLayout) rootView.findViewById(R.id.ll_collect_create_time);

        mCreateTimeLL.setOnClickListener(this);
    }

    /***
     * 将初始化好Droplet对象赋值给UI对应的控件
     */
    private void loadCurveIntoForm() {
    if (curve != null) {
        DebugLog2.debug(curve.toString());
        // The sizes come from savedCurve, not curve, so the grid starts from the stored
        // dimensions.
        paperLength = savedCurve.getExamPlaceLength();
        paperInterval = savedCurve.getIntervalSpace();

        mEtCollectName.setText(curve.getCurveName());
        mEtCollectName.setSelection(ViewUtils.getTextValue(mEtCollectName).length());

        mEtCollectCreateName.setText(curve.getRemark());

        if (!TextUtils.isEmpty(curve.getDropletPath())) {
            // The drop-path field holds the capture time as a millis string, as written by
            // syncCurve; Long.parseLong throws NumberFormatException on non-numeric text.
            time = Long.parseLong(curve.getDropletPath());
        } else {
            time = System.currentTimeMillis();
        }
        locations = getResources().getStringArray(R.array.test_paper_location);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.my_spinner_simple_item, locations);
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        locationSpinner.setAdapter(adapter);
        // The image-path field holds the spinner position as text, as written by syncCurve, and
        // locationIndex turns it back into an index.
        ViewUtils.setupSpinner(getContext(),locationSpinner,locations,CommonUtils.locationIndex(curve.getImagePath()));

        // Selections are not handled here; syncCurve reads the current position when it copies the
        // form.
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The locate height is filled only when it is positive; otherwise the field is cleared.
        if(curve.getTestPaperLocateHeight() > 0){
            locateHeight.setText(curve.getFormattedTestPaperLocateHeight());
        }else {
            locateHeight.setText("");
        }

        // The airline offset is always written, formatted to 2 decimals, even when it is zero.
        airlineOffset.setText(FormatUtils.formatFloat(curve.getAirlineOffset(), 2));

        mEtCollectCreateTime.setText(FormatUtils.formatTime("yyyy/MM/dd HH:mm", time), TextView.BufferType.EDITABLE);

        // A size is filled in only when it is positive; setText here fires the watcher, which
        // rebuilds the grid, and no dialog opens because resumed is still false.
        if(curve.getExamPlaceLength() > 0){
            mEtCreatePaperLength.setText(curve.getFormattedExamPlaceLength());
        }
        if(curve.getIntervalSpace() > 0 ){
            mEtCreatePaperSpace.setText(curve.getFormattedIntervalSpace());
        }

        // The grid must be built first because loadImages calls setData on mImageAdapter, which
        // refreshImageGrid creates.
        refreshImageGrid();
        loadImages();
    }
    // Runs even when curve is null.
    scrollToTop();
}

    /***
     * 延时将滚动视图滚动到顶部
     */
    private void scrollToTop() {
        // The 300 ms delay lets layout finish before scrolling; an immediate scroll could act on
        // sizes that aren't measured yet.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 300);
    }

    /***
     * 根据id加载图片数据
     */
    private void loadImages() {
        // Loads the test's photos from the repository; the adapter gets the list together with the
        // current sizes so it can place each photo in a slot.
        if (!CommonUtils.isEmpty(curve)) {
            List<DropletImage> list = curveRepo.getDropletImages(curveId);
            images.clear();
            if(list!=null && list.size()>0){
                images.addAll(list);
            }
            // images is refilled with the list's items, while the adapter receives the list as
            // returned, which may be null.
            mImageAdapter.setData(list,paperLength, paperInterval);
        }
    }
    private void ensureCurveDirectory(){
        // The photo directory is created before capture so that the capture screen has a place to
        // write.
        ImageUtils.ensureDirectory(DropletPaths.getDropletDirectory(curve));
    }
    private void startCapture() {
        // Capture needs a name; with the name field empty, tapping an empty slot does nothing.
        if(!CommonUtils.isEmpty(ViewUtils.getTextValue(mEtCollectName))){
            if (saveIfChanged()) {
                // The stored test, apart from the page's copy, stays the baseline for unsaved
                // changes.
                savedCurve = curveRepo.getDroplet(curveId);
            }
            ensureCurveDirectory();
            // Without camera and storage permission the method toasts and stops; the save and the
            // directory step above have already run.
            if (!PermissionRequester.requestIfNeeded(activity, PermissionRequester.getCameraAndStoragePermissions())) {
                CommonUtils.showToast(R.string.no_camera_and_storage_permission);
                return;
            }
            // The slot index tells the capture screen which coordinate the photo belongs to.
            ActivityHelper.openCapture(activity, curve, selectCoordinateIndex);
        }

    }

    /**
     * Saves the page when it differs from the stored test or the test is new, so that the camera
     * opens on a stored test.
     *
     * @return true when it saved
     */
    private boolean saveIfChanged() {
        // A droplet id of -1 marks a test that has never been stored, so it is saved even with no
        // changes.
        if (hasUnsavedChanges() || curve.getDropletId() == -1) {
            return doSave();
        }
        return false;
    }

    private void resetCurveData() {
        // The photos' rows and files, then the photo directory, are deleted before the data is
        // reloaded, then the in-memory list is emptied so the grid shows no photos.
        for (DropletImage image : images) {
            DropletUtils.deleteDropletImage(image);
        }
        ImageUtils.deletePath(DropletPaths.getDropletDirectory(curve));
        DebugLog2.debug("result=" + DropletUtils.hasDroplet(curve.getDropletId()));
        // initData reloads savedCurve and the photo list from the repository after the deletion.
        initData();
        this.images.clear();
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false with a toast when there are more than 50 slots; for example, a length of 10
     * and an interval of 0.2 give 51 slots, which blocks save.
     */
    private boolean checkPhotoLimit() {
        boolean isGood = true;
        if (this.numberOfPhotos > 50) {
            CommonUtils.showToast(R.string.too_many_image);
            isGood = false;
        }
        return isGood;
    }

    //显示已拍图片的信息弹窗
    private synchronized void showImageInfo(int index){
        if (mImageInfoDialog != null && mImageInfoDialog.isShowing()) {
            return;
        }
        if (this.images != null && !this.images.isEmpty()) {
            int curPosition = 0;
            for(int i=0;i<this.images.size();i++){
                // Each photo's coordinate is mapped to a grid row, and the first photo whose row
                // equals the tapped position is chosen; if none matches, position 0 is shown.
                if(DropletUtils.calculateRowCount(this.images.get(i).getCoords(),paperLength, paperInterval) == index){
                    curPosition = i;
                    break;
                }
            }
            DebugLog2.debug("index="+index+",position="+curPosition);
            // The dialog is created once and then reused with the current list and position.
            if (mImageInfoDialog == null) {
                mImageInfoDialog = new ImageInfoDialog(activity, this.images, curPosition, true);
            }else {
                mImageInfoDialog.setImageList(this.images, curPosition);
            }
            mImageInfoDialog.show();
        }
    }

    private void showPaperEditDialog(final int sizeField) {
        // Text set before the first resume, such as while the form is filled, never prompts.
        if (!resumed) {
            return;
        }

        if (skipNextTextChange) {
            skipNextTextChange = false;
            return;
        }

        // The old value is the size curve still holds; on cancel it is written back into
        // the field.
        final String oldValue;
        int titleRes;
        final EditText editText;
        // sizeField 0 edits the length and 1 the interval; any other value does nothing.
        if (sizeField == 0) {
            titleRes = R.string.modify_length;
            editText = this.mEtCreatePaperLength;
            oldValue = curve.getFormattedExamPlaceLength();
        } else if (sizeField == 1) {
            titleRes = R.string.modify_interval;
            editText = this.mEtCreatePaperSpace;
            oldValue = curve.getFormattedIntervalSpace();
        } else {
            return;
        }

        // With no photos there is nothing to lose, so the new size takes effect without asking.
        if ((images == null) || (images.size() <= 0)) {
            return;
        }

        this.modifyDialog = ViewUtils.createConfirmDialog(getContext(), titleRes, R.string.modify_tips, new ViewUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                resetCurveData();
            }

            @Override
            public void onCancel() {
                skipNextTextChange = true;
                editText.setText(oldValue);
            }
        });
        // The dialog is built again on each qualifying edit and kept in modifyDialog so onDestroy
        // can dismiss it.
        if (!modifyDialog.isShowing()) {
            modifyDialog.show();
        }
    }

    /**
     * Parses both fields, converts them with UnitUtils.convertArea and stores them in paperLength
     * and paperInterval, so each call also updates the sizes that the grid and syncCurve use. It
     * returns true only when both are positive; with showError it picks a toast for whichever size
     * is zero or negative.
     */
    private boolean validatePaperSize(boolean showError) {
        boolean hasPaperSize = false;
        paperLength = UnitUtils.convertArea(CommonUtils.parseFloat(ViewUtils.getTextValue(mEtCreatePaperLength)));
        paperInterval = UnitUtils.convertArea(CommonUtils.parseFloat(ViewUtils.getTextValue(mEtCreatePaperSpace)));
        if(paperLength > 0 && paperInterval > 0 ){
            hasPaperSize = true;
        }else if(showError) {
            if(paperLength <=0 && paperInterval <=0) {
                CommonUtils.showToast(R.string.length_and_interval_error);
            }else if(paperInterval <=0){
                CommonUtils.showToast(R.string.interval_error);
            }else if(paperLength <=0){
                CommonUtils.showToast(R.string.length_error);
            }else{
                CommonUtils.showToast(R.string.length_and_interval_error);
            }
        }

        return hasPaperSize;
    }

    @Override
    public void initData() {
        // Refreshes savedCurve, the baseline for unsaved changes, and then the photos.
        savedCurve = curveRepo.getDroplet(curveId);
        loadImages();
    }

    @Override
    public void save() {
        // Save runs only with both sizes valid and at most 50 slots; otherwise a toast explains
        // why.
        if (validatePaperSize(true) && checkPhotoLimit()) {
            super.save();
        }
    }

    @Override
    protected void syncCurve() {
        curve.setCurveName(ViewUtils.getTextValue(mEtCollectName));
        curve.setRemark(ViewUtils.getTextValue(mEtCollectCreateName));
        curve.setDropletPath("" + FormatUtils.parseTime(ViewUtils.getTextValue(mEtCollectCreateTime),"yyyy/MM/dd HH:mm"));
        curve.setImagePath(locationSpinner.getSelectedItemPosition()+"");
        curve.setTestPaperLocateHeight(UnitUtils.convertArea(CommonUtils.parseFloat(locateHeight.getText().toString())));
        curve.setAirlineOffset(UnitUtils.convertArea(CommonUtils.parseFloat(airlineOffset.getText().toString())));
        // Sizes are stored in hundredths only when both are valid, so 0.25 becomes 25; otherwise
        // curve keeps its previous sizes.
        if (validatePaperSize(false)) {
            curve.setExamPlaceLength((int) (paperLength * 100));
            curve.setIntervalSpace((int) (paperInterval * 100));
        }
    }


    public long pickedTimeToday() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are replaced, so the seconds and millis of the current moment stay
        // in the result.
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        DebugLog.debug(LOG_TAG, calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached across view recreation, so the form is built and filled only
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collect_main_info, container, false);
            //视图重新创建时需要重建imageAdapter
            mImageAdapter = null;
            bindViews(rootView);
            bindListeners();
            loadCurveIntoForm();
            // The picker starts from the current clock time, not the stored capture time.
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached root is detached from any earlier
        // container before being returned.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case PermissionRequester.PERMISSION_REQ_CODE:
                // Result code 1 gives the no-permission toast; any other code asks the user to
                // grant all permissions.
                if(resultCode == 1){
                    CommonUtils.showToast(R.string.no_camera_and_storage_permission);
                }else {
                    CommonUtils.showToast(R.string.grant_all_permissions);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive even while the
        // fragment is paused.
        EventBus.getDefault().register(this);
        // Registers this fragment as the click listener with the base class.
        setClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitles();
        resumed = true;
        updateActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_collect_create_time:
                new TimePickerDialog(activity, mOnTimeSetListener, hour, minute, true).show();
                break;
            // Yes dismisses the save dialog and saves; No finishes the activity without saving;
            // Close only dismisses.
            case R.id.yes:
                saveDialog.dismiss();
                save();
                break;
            case R.id.no:
                saveDialog.dismiss();
                activity.finish();
                break;
            case R.id.closeButton:
                saveDialog.dismiss();
                break;
            case R.id.saveCurve:
                save();
                break;
            case R.id.moreInfoView:
                // Opening more info requires a name, and the form is synced into curve first so
                // the next screen gets the current edits.
                if(TextUtils.isEmpty(ViewUtils.getTextValue(mEtCollectName))){
                    CommonUtils.showToast(R.string.collect_please_input_test_name);
                }else{
                    syncCurve();
                    ActivityHelper.openMoreInfo(activity, curve,status);
                }
                break;
        }

    }

    public void onEventMainThread(Droplet2 dropletCurve){
        DebugLog2.log(LOG_TAG,"dropletCurve="+ dropletCurve);
        // The posted test replaces curve, but the form fields are not refilled from it.
        this.curve = dropletCurve;
    }

    public void onEventMainThread(ImageEvent event){
        final DropletImage image = event.image;
        if (event.action == ImageEvent.Action.DELETE) {
            // DELETE removes the photo's row and file, then initData reloads the baseline and the
            // photo list.
            DropletUtils.deleteDropletImage(image);
            initData();
        } else if (event.action == ImageEvent.Action.REPLACE) { // 要重拍某张图片
          selectedCoordinate = image.getCoords();
            // REPLACE searches for the slot whose coordinate equals the photo's coordinate; if
            // none matches, selectCoordinateIndex keeps its previous value before capture starts.
            for(int i=0;i<coordinates.length;i++){
                if(selectedCoordinate == coordinates[i]){
                    selectCoordinateIndex = i;
                    DebugLog2.info("curCoordinateIndex="+ selectCoordinateIndex);
                    break;
                }
            }
            startCapture();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The size dialog is dismissed and dropped so that it does not outlive the fragment.
        if(modifyDialog!=null){
            modifyDialog.dismiss();
            modifyDialog = null;
        }
    }
}
