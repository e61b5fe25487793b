/*
 * Turns values into the units chosen in UnitSettings and builds the matching unit labels from
 * string resources. Most convert methods return the value unchanged in metric mode and call a
 * UnitSettings imperial conversion otherwise. Speed and pesticide also convert when
 * useSecondaryMetric is set, and pesticide rate and amount leave metric values unchanged only when
 * ActivityUtils.isChinese is true. Label methods that take no Context read resources through
 * MyApplication.instance, so the application must already exist.
 */
package com.dji.tools.droplet.utils;

import android.content.Context;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.MyApplication;

public class UnitUtils {

	public static float convertLength(float length) {
		if (!UnitSettings.isMetric()) {
			length = UnitSettings.toImperialLength(length);
		}
		return length;
	}

	public static String lengthUnitSuffix() {
		return "(" + lengthUnit(MyApplication.instance) + ")";
	}

	public static String lengthUnit(Context context) {
		if (UnitSettings.isMetric()) {
			return context.getResources().getString(R.string.unit_metric_length);
		}
		return context.getResources().getString(R.string.unit_imperial_length);
	}

	public static float convertArea(float f) {
		if (!UnitSettings.isMetric()) {
			f = UnitSettings.toImperialArea(f);
		}
		return f;
	}

	public static String percentUnit() {
		return "%";
	}

	/**
	 * Three outcomes: secondary metric, standard metric or imperial. convertSpeed branches on the
	 * same two flags, so the label and the value change together.
	 */
	public static String speedUnit(Context context) {
		if (UnitSettings.isMetric()) {
			if (UnitSettings.useSecondaryMetric()) {
				return context.getResources().getString(R.string.unit_metric_speed_2);
			}
			return context.getResources().getString(R.string.unit_metric_speed);
		}
		return context.getResources().getString(R.string.unit_imperial_speed);
	}
    public static float convertSpeed(float f) {
        if (UnitSettings.isMetric()) {
            if (UnitSettings.useSecondaryMetric()) {
                f = UnitSettings.toSecondaryMetricSpeed(f);
            }
        }else {
            f = UnitSettings.toImperialSpeed(f);
        }
        return f;
    }
	public static String sprayedPesticideLabel() {

		return CommonUtils.getString(R.string.sprayed_pesticide) + "(" + pesticideUnit(MyApplication.instance) + ")";
	}
	/**
	 * In metric mode the label depends on the language, while convertPesticide depends on
	 * useSecondaryMetric.
	 */
	public static String pesticideUnit(Context context) {
		if (UnitSettings.isMetric()) {
			if (ActivityUtils.isChinese()) {
				return context.getResources().getString(R.string.unit_pesticide_metric_cn);
			}
			return context.getResources().getString(R.string.unit_pesticide_metric_ha);
		}
		return context.getResources().getString(R.string.unit_pesticide_imperial);
	}

	public static float convertPesticide(float f) {
		if (UnitSettings.isMetric()) {
			if (UnitSettings.useSecondaryMetric()) {
				f = UnitSettings.toSecondaryMetricPesticide(f);
			}
		}else {
			f = UnitSettings.toImperialPesticide(f);
		}
		return f;
	}

	public static String flowLabel(){
		return CommonUtils.getString(R.string.flow) + "(" + flowUnit(MyApplication.instance) + ")";

	}

	public static String temperatureUnit(Context context) {
		if (UnitSettings.isMetric()) {
			return "℃";
		}
		return "℉";
	}

	public static float convertFlow(float f) {
		if (!UnitSettings.isMetric()) {
			f = UnitSettings.toImperialFlow(f);
		}
		return f;
	}

	/**
	 * Metric mode uses the unit_flow_cn string for every language.
	 */
	public static String flowUnit(Context context) {
		return UnitSettings.isMetric() ? context.getResources().getString(R.string.unit_flow_cn)
				: context.getResources().getString(R.string.unit_imperial_flow);
	}

	public static float convertVolume(float f) {
		if (!UnitSettings.isMetric()) {
			f = UnitSettings.toImperialVolume(f);
		}
		return f;
	}







	/**
	 * In metric mode the value comes back unchanged for Chinese and goes through
	 * toMetricPesticideRate otherwise. convertPesticideAmount follows the same three-way split.
	 */
	public static float convertPesticideRate(float f) {
		if (UnitSettings.isMetric()) {
			if (ActivityUtils.isChinese()) {
				// value stays as it is
			} else {
				f = UnitSettings.toMetricPesticideRate(f);
			}
		} else {
			f = UnitSettings.toImperialPesticideRate(f);
		}
		return f;
	}

	public static float convertPesticideAmount(float f) {
		if (UnitSettings.isMetric()) {
			if (ActivityUtils.isChinese()) {
				// value stays as it is
			} else {
				f = UnitSettings.toMetricPesticideAmount(f);
			}
		} else {
			f = UnitSettings.toImperialPesticideAmount(f);
		}
		return f;
	}
	public static float convertDistance(float f) {
		if (!UnitSettings.isMetric()) {
			f = UnitSettings.toImperialDistance(f);
		}
		return f;
	}

	public static float convertAcreage(float f) {
		if (!UnitSettings.isMetric()) {
			f = UnitSettings.toImperialAcreage(f);
		}
		return f;
	}
}
