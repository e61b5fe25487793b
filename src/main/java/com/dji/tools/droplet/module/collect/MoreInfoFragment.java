/*
 * Edits the extra fields of the curve held by the base fragment. onCreateView fills each field
 * from the curve, multiplying stored numbers by UnitUtils factors, and syncCurve reads them back,
 * dividing by the same factors. Several fields live in curve properties with other names: humidity
 * as the droplet count, wind direction as the thumbnail path, plane type as the image name, nozzle
 * type as the pesticide name and location as the curve description. A successful save posts the
 * curve on the default EventBus.
 */
package com.dji.tools.droplet.module.collect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.ActivityHelper;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.UnitUtils;
import com.dji.tools.droplet.utils.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * The spray, weather and flight details of a test that the main form does not edit, shown in the
 * units UnitUtils gives. Saving returns to the main form, which takes the saved curve from the
 * event bus.
 */
public class MoreInfoFragment extends CollectBaseFragment implements View.OnClickListener {

    private EditText nozzleType, flow, sprayedPesticide, location, temperature, humidity;
    private EditText windSpeed, planeType, flySpeed, flyAltitude;
    private Spinner windDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is handed to the base fragment as its click listener; onClick also handles
        // the yes, no and close ids, each of which dismisses saveDialog.
        setClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_info, container, false);
        nozzleType = (EditText) view.findViewById(R.id.et_nozzle_type);
        flow = (EditText) view.findViewById(R.id.et_flow);
        sprayedPesticide = (EditText) view.findViewById(R.id.et_sprayed_pesticide);
        location = (EditText) view.findViewById(R.id.et_location);
        temperature = (EditText) view.findViewById(R.id.et_temperature);
        humidity = (EditText) view.findViewById(R.id.et_humidity);
        windSpeed = (EditText) view.findViewById(R.id.et_wind_speed);
        windDir = (Spinner) view.findViewById(R.id.sp_wind_dir);
        planeType = (EditText) view.findViewById(R.id.et_plane_type);
        flySpeed = (EditText) view.findViewById(R.id.et_fly_speed);
        flyAltitude = (EditText) view.findViewById(R.id.et_fly_altitude);
        ((TextView) view.findViewById(R.id.flow_title)).setText(UnitUtils.flowLabel());
        ((TextView) view.findViewById(R.id.sprayed_pesticide_title)).setText(UnitUtils.sprayedPesticideLabel());
        ((TextView) view.findViewById(R.id.temperature_title)).setText(CommonUtils.getString(R.string.temperature) + "(" + UnitUtils.temperatureUnit(activity) + ")");
        ((TextView) view.findViewById(R.id.wind_speed_title)).setText(CommonUtils.getString(R.string.wind_speed) + "(" + UnitUtils.speedUnit(activity) + ")");
        ((TextView) view.findViewById(R.id.fly_speed_title)).setText(CommonUtils.getString(R.string.flying_speed) + "(" + UnitUtils.speedUnit(activity) + ")");
        ((TextView) view.findViewById(R.id.fly_altitude_title)).setText(CommonUtils.getString(R.string.flying_altitude) + UnitUtils.lengthUnitSuffix());
        // The save button goes through the same onClick as the dialog buttons.
        view.findViewById(R.id.saveCurve).setOnClickListener(this);

        // curve is read from here on, so it has to be set before the view is created.
        nozzleType.setText(curve.getPesticideName());
        // Flow and sprayed pesticide use 0 as unset, while the other numbers use -1, so a stored
        // flow of 0 shows as an empty field.
        showValue(flow, curve.getFlow(), UnitUtils.convertFlow(1f), 0);
        showValue(sprayedPesticide, curve.getSprayedPesticide(), UnitUtils.convertPesticideRate(1f), 0);
        location.setText(curve.getCurveDescription());
        // Temperature is scaled by the distance factor, and syncCurve divides by that same factor,
        // so the stored value comes back unchanged apart from rounding.
        showValue(temperature, curve.getTemp(), UnitUtils.convertDistance(1f), -1);
        // Humidity is the droplet count as a whole number; a negative count shows as empty.
        humidity.setText(curve.getDropletCount() < 0 ? "" : "" + curve.getDropletCount());
        showValue(windSpeed, curve.getWindSpeed(), UnitUtils.convertSpeed(1f), -1);
        // The stored index picks the spinner's first selection.
        ViewUtils.setupSpinner(activity, windDir, getResources().getStringArray(R.array.wind_dir_array), CommonUtils.toInt(curve.getThumbnailPath()));
        planeType.setText(curve.getImageName());
        showValue(flySpeed, curve.getFlyingSpeed(), UnitUtils.convertSpeed(1f), -1);
        showValue(flyAltitude, curve.getFlyingAltitude(), UnitUtils.convertLength(1f), -1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not only when the view is created.
        activity.setupToolBarRes(R.string.more_info);
    }

    /**
     * An empty field shows a value the test does not have yet (unset).
     */
    private static void showValue(EditText editText, float value, float unit, float unset) {
        // Example: with a factor of 2, a stored 1.5 shows as 3, formatted to two decimals; a value
        // equal to unset shows nothing.
        editText.setText(value == unset ? "" : FormatUtils.formatFloat(value * unit, 2));
    }

    /**
     * The shown value back in the stored unit; unset when the field is empty.
     */
    private static float readValue(EditText editText, float unit, float unset) {
        String text = ViewUtils.getTextValue(editText);
        // The division undoes showValue's multiplication: with a factor of 2, a typed 3 stores
        // 1.5. Empty text gives unset, so clearing a field stores the unset marker.
        return text.isEmpty() ? unset : CommonUtils.parseFloat(text) / unit;
    }

    /**
     * An empty field leaves a text the test never had as it was (null stays null).
     */
    private static String readText(EditText editText, String old) {
        String text = ViewUtils.getTextValue(editText);
        // Empty text keeps old only when old is itself empty, so null stays null; a field cleared
        // over an existing text stores the empty string.
        return text.isEmpty() && CommonUtils.isEmpty(old) ? old : text;
    }

    @Override
    protected void syncCurve() {
        curve.setPesticideName(readText(nozzleType, curve.getPesticideName()));
        curve.setFlow(readValue(flow, UnitUtils.convertFlow(1f), 0));
        curve.setSprayedPesticide(readValue(sprayedPesticide, UnitUtils.convertPesticideRate(1f), 0));
        curve.setCurveDescription(readText(location, curve.getCurveDescription()));
        curve.setTemp(readValue(temperature, UnitUtils.convertDistance(1f), -1));
        String humidityText = ViewUtils.getTextValue(humidity);
        // Any non-empty text goes through CommonUtils.toInt; empty text stores -1, which
        // onCreateView shows as empty.
        curve.setDropletCount(humidityText.isEmpty() ? -1 : CommonUtils.toInt(humidityText));
        curve.setWindSpeed(readValue(windSpeed, UnitUtils.convertSpeed(1f), -1));
        // The direction is kept as its index in wind_dir_array; a test without one keeps none
        // until another direction is picked.
        if (windDir.getSelectedItemPosition() != CommonUtils.toInt(curve.getThumbnailPath())) {
            // Stored as the decimal text of the index, for example "3".
            curve.setThumbnailPath(windDir.getSelectedItemPosition() + "");
        }
        curve.setImageName(readText(planeType, curve.getImageName()));
        curve.setFlyingSpeed(readValue(flySpeed, UnitUtils.convertSpeed(1f), -1));
        curve.setFlyingAltitude(readValue(flyAltitude, UnitUtils.convertLength(1f), -1));
    }

    /**
     * A saved curve is posted on the event bus for the main form (onEventMainThread(Droplet2)).
     */
    @Override
    public boolean doSave() {
        // The curve is posted only after the base save reports success, so the main form never
        // gets the values of a failed save.
        boolean success = super.doSave();
        if (success) {
            EventBus.getDefault().post(curve);
        }
        return success;
    }

    @Override
    public void onClick(View v) {
        // Yes saves the same way the save button does, and no leaves without saving through
        // ActivityHelper.back.
        switch (v.getId()) {
            case R.id.saveCurve:
                save();
                break;
            case R.id.yes:
                saveDialog.dismiss();
                save();
                break;
            case R.id.no:
                saveDialog.dismiss();
                ActivityHelper.back(this);
                break;
            case R.id.closeButton:
                saveDialog.dismiss();
                break;
        }
    }
}
