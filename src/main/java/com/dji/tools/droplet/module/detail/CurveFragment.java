package com.dji.tools.droplet.module.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseFragment;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.coverage.model.DropletImage;
import com.dji.tools.droplet.utils.ActivityHelper;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.UnitUtils;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart page of the current curve of the host CurveActivity: its name, coverage CV and density
 * CV, and the coverage of its photos along the paper, one chart per working spacing. In portrait a
 * button opens the same curve full screen in landscape.
 */
public class CurveFragment extends BaseFragment {

    private TextView curveNameView, coverCvView, densityCvView;
    private MoreChartView moreChartView;
    private CurveActivity curveActivity;
    private boolean isLandscape;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curveActivity = (CurveActivity) getActivity();
        // Only the landscape activity passes arguments.
        isLandscape = getArguments() != null && getArguments().getBoolean("isLandscape", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_curve, container, false);
        curveNameView = (TextView) view.findViewById(R.id.curveNameValue);
        coverCvView = (TextView) view.findViewById(R.id.coverCvValue);
        densityCvView = (TextView) view.findViewById(R.id.densityCvValue);
        moreChartView = (MoreChartView) view.findViewById(R.id.moreChartView);
        View fullScreenView = view.findViewById(R.id.fullScreenView);
        // The landscape copy hides the full-screen button, so the full-screen page cannot open
        // another copy of itself.
        if (isLandscape) {
            fullScreenView.setVisibility(View.GONE);
        } else {
            fullScreenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back from the landscape screen returns its position for request 4522.
                    ActivityHelper.openCurveDetail(curveActivity,
                            curveActivity.getIntent().getIntegerArrayListExtra("CURVE_LIST"),
                            curveActivity.getCurvePosition(), true);
                }
            });
        }
        return view;
    }

    /**
     * The photos' coverage in order of their position on the paper (the database returns them
     * sorted by coordinate); the airline offset (m) goes in as the limit value
     * in the paper's centimetres.
     */
    private void refreshChart() {
        Droplet2 curve = curveActivity.loadCurrentCurve();
        curveNameView.setText(curve.getCurveName());
        coverCvView.setText(FormatUtils.format(curve.getCoverCv(), 2) + UnitUtils.percentUnit());
        densityCvView.setText(FormatUtils.format(curve.getDensityCv(), 2) + UnitUtils.percentUnit());

        List<DropletImage> images = DropletUtils.getDropletImages(curve.getDropletId());
        ArrayList<Entry> dataPoints = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            // The x value is the index, not the coordinate, so photos are evenly spaced on the
            // chart in their stored order.
            dataPoints.add(new Entry((float) images.get(i).getCoverage(), i));
        }
        // The offset in metres times 100 is centimetres: 1.5 m goes in as 150.
        moreChartView.setOriginData(curve.getAirlineOffset() * 100, curve.getExamPlaceLength(),
                curve.getIntervalSpace(), dataPoints);
    }

    @Override
    public void initData() {
        refreshChart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so a curve edited on another screen shows its new values.
        refreshChart();
    }
}
