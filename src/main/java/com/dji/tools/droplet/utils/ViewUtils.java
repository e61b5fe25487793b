/*
 * Builds and configures UI pieces: dialogs, popups, spinners, a swipe menu for list rows, and
 * measurement and touch helpers. The dialog factories share the MyDialogStyle2 style and size
 * their windows from ScreenUtils values. Every create method returns its dialog unshown and leaves
 * showing it to the caller; showInputDialog builds on createViewDialog and shows the dialog
 * itself. getStatusBarHeight stores its lookup in SettingsManager under "statusBarHeight", so
 * later calls skip the lookup once a positive value is stored.
 */
package com.dji.tools.droplet.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.droplet.widget.listview.SwipeMenu;
import com.dji.tools.droplet.widget.listview.SwipeMenuCreator;
import com.dji.tools.droplet.widget.listview.SwipeMenuItem;
import com.dji.tools.droplet.widget.listview.SwipeMenuListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;

public class ViewUtils {


	/**
	 * Converts dp to pixels with the application's display metrics and truncates the result: at
	 * density 1.5, 5 dp is 7.5 and becomes 7.
	 */
	public static int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, MyApplication.instance.getResources().getDisplayMetrics());
	}
	/**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int barHeight = SettingsManager.getInstance().getInt("statusBarHeight");
		// Only a non-positive stored value triggers the lookup below.
		if (barHeight <= 0) {
			try {
				// Reads the internal status_bar_height resource id by reflection and resolves it
				// to pixels. The result is stored even if it is zero, and any failure is only
				// printed.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resId = Integer.parseInt(field.get(obj).toString());
				barHeight = context.getResources().getDimensionPixelSize(resId);
				SettingsManager.getInstance().putInt("statusBarHeight", barHeight);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (barHeight <= 0) {// 默认就取35
				// The fallback is not stored, so it is recomputed and reported to the crash
				// reporter on every call; at density 3 it is 105 pixels.
				barHeight = (int) (35 * ScreenUtils.getDensity(context));
				String msg = "获取barHeight，取默认值" + barHeight;
				DebugLog2.logFormat("ViewUtil", msg);
				CrashReport.postCatchedException(new Throwable(msg));
			}
		}
		return barHeight;
	}







	/**
	 * Gravity is set on the window's attributes object, and the dialog cannot be cancelled by
	 * touching outside it.
	 */
	public static Dialog createStyledDialog(Context context, int layoutid, int styleId) {
		Dialog dialog = new Dialog(context, styleId);
		dialog.setContentView(layoutid);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		return dialog;
	}















	/**
	 * The same listener gets clicks on both the yes and the no view, so it must tell them apart by
	 * view id and dismiss the dialog itself. The window spans the screen width, sits at the bottom
	 * and closes on an outside touch.
	 */
	public static Dialog createActionDialog(final Context context, int msgid, int action, View.OnClickListener listener) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.custom_action_dialog, null);
		TextView mContent = (TextView) v.findViewById(R.id.msgText);
		mContent.setText(msgid);
		TextView yesBtn=(TextView)v.findViewById(R.id.yes);
		yesBtn.setText(action);
		yesBtn.setOnClickListener(listener);
		v.findViewById(R.id.no).setOnClickListener(listener);

		final Dialog mDialog = new Dialog(context, R.style.MyDialogStyle2);
		mDialog.setContentView(v);
		mDialog.setCanceledOnTouchOutside(true);
		Window mWindow = mDialog.getWindow();
		int width = (int) ScreenUtils.getScreenWidth(context);
		mWindow.setLayout(width, LayoutParams.WRAP_CONTENT);
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.DialogAnimStyle);
		return mDialog;
	}

	/**
	 * Each button tap calls exactly one of these methods, after the dialog has been dismissed.
	 */
	public static interface ConfirmCallback {
		public void onConfirm();

        public void onCancel();
	}
	/**
	 * Each button dismisses the dialog before calling the callback. The window is 300 by 160 times
	 * ScreenUtils.getScaleFactor, so a factor of 2 gives 600 by 320 pixels. Touching outside does
	 * not close it.
	 */
	public static Dialog createConfirmDialog(final Context context, int titleid,int msgid, final ConfirmCallback callback) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.custom_dialog2, null);
		((TextView) v.findViewById(R.id.titleView)).setText(titleid);
		TextView mContent = (TextView) v.findViewById(R.id.msgText);
		mContent.setText(msgid);
		TextView yes = (TextView) v.findViewById(R.id.yes);

		final Dialog mDialog = new Dialog(context, R.style.MyDialogStyle2);

		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.onConfirm();
			}
		});
		v.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				callback.onCancel();
			}
		});

		mDialog.setContentView(v);
		mDialog.setCanceledOnTouchOutside(false);
		Window mWindow = mDialog.getWindow();
		mWindow.setLayout(
				(int) (ScreenUtils.getScaleFactor(context) * 300),
				(int) (ScreenUtils.getScaleFactor(context) * 160));
		mWindow.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		mWindow.setWindowAnimations(R.style.DialogAnimStyle);
		return mDialog;
	}

	public static Dialog createViewDialog(final Context context, View view) {

		final Dialog mDialog = new Dialog(context, R.style.MyDialogStyle2);
		mDialog.setContentView(view);

		mDialog.setCanceledOnTouchOutside(false);
		Window window=mDialog.getWindow();
		LayoutParams p=window.getAttributes();
		// Only the width is changed, to nine tenths of the screen width.
		p.width = (int) (ScreenUtils.getScreenWidth(context) / 10 * 9);
		p.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		return mDialog;
	}

	/**
	 * Width and height are truncated to whole pixels, and the given view becomes the content.
	 */
	public static Dialog createSizedDialog(final Context context, View view,float width,float height) {

		final Dialog mDialog = new Dialog(context, R.style.MyDialogStyle2);
		mDialog.setContentView(view);

		mDialog.setCanceledOnTouchOutside(false);
		Window window=mDialog.getWindow();
		LayoutParams p=window.getAttributes();
		p.width = (int) width;
		p.height = (int) height;
		p.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		return mDialog;
	}

	/**
	 * A color of -1 keeps the layout's text colors; since -1 is also opaque white as a color int,
	 * white text cannot be requested this way. One listener handles the yes, no and close views.
	 * The dialog is nine tenths of the screen wide and a quarter of it tall.
	 */
	public static Dialog createMessageDialog(final Context context, String msg, int color,OnClickListener listener) {
		float width = (ScreenUtils.getScreenWidth(context) / 10) * 9;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View msgView = mInflater.inflate(R.layout.custom_dialog, null);
		TextView mContent = (TextView) msgView.findViewById(R.id.msgText);
		if(color!=-1){
			mContent.setTextColor(color);
		}
		mContent.setText(msg);

		TextView yesBtn = (TextView) msgView.findViewById(R.id.yes);
		if(color!=-1){
			yesBtn.setTextColor(color);
		}
		yesBtn.setOnClickListener(listener);
		msgView.findViewById(R.id.closeButton).setOnClickListener(listener);
		msgView.findViewById(R.id.no).setOnClickListener(listener);

		float height = ScreenUtils.getScreenHeight(context)/4;

		return createSizedDialog(context,msgView,width,height);
	}



	/**
	 * Sizes the popup to half the screen width and one fifteenth of the screen height.
	 */
	public static PopupWindow createPopup(View view){
		float width = ScreenUtils.getScreenWidth(view.getContext()) / 2;
		float height = ScreenUtils.getScreenHeight(view.getContext()) / 15;

		return createPopupWindow(view,width,height);

	}
	/**
	 * The popup takes touches inside, gets outside touches, and has a blank background drawable;
	 * it is returned unshown.
	 */
	public static PopupWindow createPopupWindow(View view, float width, float height) {
		final PopupWindow popupWindow = new PopupWindow(view, (int)width,(int) height);
		// 设置弹窗内可点击
		popupWindow.setTouchable(true);
		// 设置弹窗外可点击
		popupWindow .setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}
	/**
	 * Returns "" when the selected item is null or not a String.
	 */
	public static String getSpinnerValue(Spinner spinner) {
		Object item = spinner.getSelectedItem();
		if (item == null) {
			DebugLog2.logFormat("ViewUtil","default itemValue is null");
			spinner.getItemAtPosition(0);
		}
		return item instanceof String ? (String) item : "";
	}

	/**
	 * Trims surrounding whitespace; any exception, such as one from a null view, gives "".
	 */
	public static String getTextValue(TextView tv) {
		String itemValue="";
		try {
			itemValue = tv.getText().toString().trim();
		} catch (Exception e) {
		}
		return itemValue;
	}




	/**
	 * Tints the status bar with colorPrimaryDark through the SystemBarTint library; the tint shows
	 * once tinting is enabled.
	 */
	public static void setStatusBarTint(Activity activity) {
		com.readystatesoftware.systembartint.SystemBarTintManager mTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
		mTintManager.setStatusBarTintResource(R.color.colorPrimaryDark);
		// 激活状态栏着色
		mTintManager.setStatusBarTintEnabled(true);
	}

	/**
	 * selectIndex is used as given, so it must be a valid index into customValues.
	 */
	public static void setupSpinner(Context context, Spinner spinner, String[] customValues, int selectIndex) {
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter adapter= new ArrayAdapter(context, R.layout.my_spinner_simple_item, customValues);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setSelection(selectIndex);

	}
	/**
	 * The first exact match sets the index; an empty value, the "custom" string or no match
	 * selects 0. Example: values {"a", "b", "b"} with "b" select index 1.
	 */
	public static void setupSpinnerWithSelection(Context context, Spinner spinner, String[] customValues, String selectValue) {
		int selectIndex=0;
		if(!TextUtils.isEmpty(selectValue) && !context.getString(R.string.custom).equals(selectValue)){
			for (int i = 0; i < customValues.length; i++) {
				if (customValues[i].equals(selectValue)) {
					selectIndex = i;
					break;
				}
			}
		}
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter adapter= new ArrayAdapter(context, R.layout.my_spinner_simple_item, customValues);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setSelection(selectIndex);

	}
	/**
	 * onConfirm receives the trimmed text, which is never empty.
	 */
	public static interface InputCallback {
		public void onConfirm(String value);

		public void onCancel();
	}
	/**
	 * 创建自定义值的对话框
	 */
	public static void showInputDialog(final BaseActivity activity, final InputCallback callback) {
		// An empty entry shows a toast and keeps the dialog open. Both exits toggle the soft
		// keyboard before dismissing, and the dialog is shown at the end of this method.
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view=inflater.inflate(R.layout.custom_input_dialog, null);
		final EditText inputText = (EditText) view.findViewById(R.id.customEditText);

		final Dialog mDialog = ViewUtils.createViewDialog(activity, view);

		view.findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.toggleKeyboard();
				mDialog.dismiss();
				callback.onCancel();

			}
		});
		view.findViewById(R.id.confirmView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String customValue = getTextValue(inputText);

				if (TextUtils.isEmpty(customValue)) {
					CommonUtils.showToast(R.string.custom_shouldnot_empty);
				} else {

					activity.toggleKeyboard();
					mDialog.dismiss();

					callback.onConfirm(customValue);
				}
			}
		});

		mDialog.show();

	}

	/**
	 * Each menu the creator builds gets an edit item followed by a delete item, each 70 dp wide.
	 * Their ids, list_iten_edit and list_iten_delete, let the click listener tell them apart.
	 */
	public static void setupSwipeMenu(SwipeMenuListView listView,SwipeMenuListView.OnMenuItemClickListener menuItemClickListener) {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(
						MyApplication.instance);
				// set item id
				editItem.setId(R.id.list_iten_edit);
				// set item background
				editItem.setBackground(R.color.edit_icon_bg);
				// set item width
				editItem.setWidth(ViewUtils.dpToPx(70));
				// set a icon
				editItem.setIcon(R.drawable.edit);
				// add to menu
				menu.addMenuItem(editItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MyApplication.instance);
				// set item id
				deleteItem.setId(R.id.list_iten_delete);
				// set item background
				deleteItem.setBackground(R.color.del_icon_bg);
				// set item width
				deleteItem.setWidth(ViewUtils.dpToPx(70));
				// set a icon
				deleteItem.setIcon(R.drawable.del);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(menuItemClickListener);

	}



	/**
	 * Compares the event coordinates with the view's position in the window, so the event must use
	 * window coordinates. The bounds are strict, so a touch exactly on an edge counts as outside;
	 * a null view gives false.
	 */
	public static boolean isTouchOutside(View obj, MotionEvent event){
		if (obj != null ) {
			int[] location = new int[] { 0, 0 };
			obj.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
			int btnLeft = location[0];
			int btnTop = location[1];
			int btnBottom = btnTop + obj.getHeight();
			int btnRight = btnLeft + obj.getWidth();
			if (!(event.getX() > btnLeft && event.getX() < btnRight
					&& event.getY() > btnTop && event.getY() < btnBottom)) {
				return true;
			}
		}

		return false;
	}

}
