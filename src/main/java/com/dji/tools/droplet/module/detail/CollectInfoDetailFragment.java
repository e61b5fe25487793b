/*
 * Shows the collection details of the curve currently selected in the hosting CurveActivity as
 * labelled text fields. onCreateView inflates the layout and binds every TextView. After that,
 * refreshInfo runs from initData and again on each onResume: it asks the activity for the current
 * curve id and record and fills the fields. Each field goes through one of four setters, which
 * show a shared unassigned placeholder for missing values and otherwise append a unit string, with
 * numeric values first converted through UnitUtils. The edit action hands the id from the latest
 * refresh to the curve editor.
 */
package com.dji.tools.droplet.module.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseFragment;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.utils.ActivityHelper;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.UnitUtils;

public class CollectInfoDetailFragment extends BaseFragment {

    private TextView createNameView, createTimeView;
    private TextView locationView, testPaperLocationView, testPaperLocateHeightView, airlineOffsetView;
    private TextView nozzleTypeView, flowView, sprayedPesticideView, testPlaceLengthView, testIntervalSpaceView;
    private TextView temperatureView, humidityView, windSpeedView, windDirView;
    private TextView planeTypeView, flySpeedView, flyAltitudeView;

    /**
     * Host activity, plus the record and id stored by the latest refreshInfo; the edit click reads
     * curveId, so it reflects the last refresh rather than the moment of the click.
     */
    private CurveActivity curveActivity;
    private Droplet2 curveRecord;
    private int curveId;

    private void bindViews(View view) {
        createNameView = (TextView) view.findViewById(R.id.createNameValue);
        createTimeView = (TextView) view.findViewById(R.id.createTimeValue);
        testPaperLocationView = (TextView) view.findViewById(R.id.testPaperLocation);
        testPaperLocateHeightView = (TextView) view.findViewById(R.id.testPaperLocateHeight);
        airlineOffsetView = (TextView) view.findViewById(R.id.airlineOffset);
        testPlaceLengthView = (TextView) view.findViewById(R.id.testPlaceLenghValue);
        testIntervalSpaceView = (TextView) view.findViewById(R.id.testIntervalSpaceValue);
        nozzleTypeView = (TextView) view.findViewById(R.id.nozzleTypeValue);
        flowView = (TextView) view.findViewById(R.id.flowValue);
        sprayedPesticideView = (TextView) view.findViewById(R.id.sprayedPesticideValue);
        locationView = (TextView) view.findViewById(R.id.locationValue);
        temperatureView = (TextView) view.findViewById(R.id.temperatureValue);
        humidityView = (TextView) view.findViewById(R.id.humidityValue);
        windSpeedView = (TextView) view.findViewById(R.id.windSpeedValue);
        windDirView = (TextView) view.findViewById(R.id.windDirValue);
        planeTypeView = (TextView) view.findViewById(R.id.planeTypeValue);
        flySpeedView = (TextView) view.findViewById(R.id.flySpeedValue);
        flyAltitudeView = (TextView) view.findViewById(R.id.flyAltitudeView);
        // Until the first refreshInfo runs, curveId still holds its default of 0.
        view.findViewById(R.id.actionEditView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.openCurveEditor(curveActivity, curveId, 1);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a CurveActivity; both refreshInfo and the edit action
        // use this reference.
        curveActivity = (CurveActivity) getActivity();
    }

    /**
     * Runs from both initData and onResume, so each call re-reads the current curve from the activity.
     */
    private void refreshInfo() {
        // The id is read before the record and is kept even when the record turns out null, so the
        // edit action still gets the activity's current id.
        curveId = curveActivity.getCurveId();
        curveRecord = curveActivity.loadCurrentCurve();
        // With no record the method returns without touching the views, so they keep whatever the
        // previous refresh or the layout put there.
        if (curveRecord == null) {
            DebugLog2.log("没有数据");
            return;
        } else {
            Droplet2 examRecord = curveRecord;
            setStringValueText(createNameView, examRecord.getRemark());
            // The time field is the value returned by getDropletPath, formatted as month-day
            // hour:minute.
            setStringValueText(createTimeView, FormatUtils.formatDate("MM-dd HH:mm", examRecord.getDropletPath()));

            setStringValueText(nozzleTypeView, examRecord.getPesticideName());
            setDoubleValueText(flowView, UnitUtils.convertFlow(examRecord.getFlow()), 2, UnitUtils.flowUnit(getContext()));
            setDoubleValueText(sprayedPesticideView, UnitUtils.convertPesticideRate(examRecord.getSprayedPesticide()), 2,
                    UnitUtils.pesticideUnit(getContext()));
            setStringValueText(locationView, examRecord.getCurveDescription());

            String[] windDirArray = getResources().getStringArray(R.array.wind_dir_array);
            // The stored value is parsed to an int and used as a position in the wind_dir_array
            // resource, so the record holds an index and the label comes from resources.
            setStringValueText(windDirView, windDirArray[CommonUtils.toInt(examRecord.getThumbnailPath())]);

            setStringValueText(planeTypeView, examRecord.getImageName());

            String[] testPaperLocationArray = getResources().getStringArray(R.array.test_paper_location);
            setStringValueText(testPaperLocationView, testPaperLocationArray[CommonUtils.toInt(examRecord.getImagePath())]);

            setDoubleValueText(testPaperLocateHeightView, UnitUtils.convertLength(examRecord.getTestPaperLocateHeight()), 1, UnitUtils.lengthUnit(getContext()));
            // Unlike the other numeric fields this one bypasses setDoubleValueText, so a zero or
            // negative offset is printed as a number with two decimals instead of the placeholder.
            airlineOffsetView.setText(FormatUtils.formatDecimal(UnitUtils.convertLength(examRecord.getAirlineOffset()), 2) + UnitUtils.lengthUnit(getContext()));

            // These values arrive already formatted as strings, so only the placeholder check and
            // the unit suffix are applied.
            setOptionalValueText(testPlaceLengthView, examRecord.getFormattedExamPlaceLength(), UnitUtils.lengthUnit(getContext()));
            setOptionalValueText(testIntervalSpaceView, examRecord.getFormattedIntervalSpace(), UnitUtils.lengthUnit(getContext()));

            setDoubleValueText(temperatureView, UnitUtils.convertDistance(examRecord.getTemp()), 1, UnitUtils.temperatureUnit(getContext()));
            // With setIntValueText a humidity of 0 shows as 0 followed by the percent unit; only
            // negative values get the placeholder.
            setIntValueText(humidityView, examRecord.getDropletCount(), UnitUtils.percentUnit());
            setDoubleValueText(windSpeedView, UnitUtils.convertSpeed(examRecord.getWindSpeed()), 1, UnitUtils.speedUnit(getContext()));
            setDoubleValueText(flySpeedView, UnitUtils.convertSpeed(examRecord.getFlyingSpeed()), 1, UnitUtils.speedUnit(getContext()));

            setDoubleValueText(flyAltitudeView, UnitUtils.convertLength(examRecord.getFlyingAltitude()), 1, UnitUtils.lengthUnit(getContext()));
        }
    }

    /**
     * Zero and negative values both count as unassigned: 0 shows the placeholder, while a positive
     * value is formatted to formatLength decimals and followed directly by unitString with no
     * space.
     */
    private void setDoubleValueText(TextView doubleValueTextView, double value, int formatLength, String unitString) {
        if (value <= 0)
            doubleValueTextView.setText(CommonUtils.getString(R.string.un_assign_value));
        else
            doubleValueTextView.setText(FormatUtils.formatDecimal(value, formatLength) + unitString);
    }

    private void setIntValueText(TextView intValueTextView, int value, String unitString) {
        if (value < 0) {
            intValueTextView.setText(CommonUtils.getString(R.string.un_assign_value));
        } else {
            intValueTextView.setText(value
                    + unitString);
        }
    }

    /**
     * Null and empty strings both show the placeholder, set here through its resource id.
     */
    private void setStringValueText(TextView stringValueTextView, String value) {
        if (TextUtils.isEmpty(value))
            stringValueTextView.setText(R.string.un_assign_value);
        else
            stringValueTextView.setText(value);
    }

    /**
     * Besides null and empty, the exact string "0" counts as unassigned; another spelling such as
     * "0.0" does not match and is shown with its unit.
     */
    private void setOptionalValueText(TextView optionalValueTextView, String value, String unitString) {
        if (TextUtils.isEmpty(value) || "0".equals(value))
            optionalValueTextView.setText(CommonUtils.getString(R.string.un_assign_value));
        else
            optionalValueTextView.setText(value + unitString);
    }

    @Override
    public void initData() {
        refreshInfo();
    }

    @Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume shows whatever record the activity reports at that moment.
		refreshInfo();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_info_detail, container, false);
        // The views must be bound before refreshInfo writes to them; in the fragment lifecycle
        // onResume always comes after onCreateView.
        bindViews(view);
        return view;
    }
}
