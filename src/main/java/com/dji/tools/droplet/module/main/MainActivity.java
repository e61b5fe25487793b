/*
 * Hosts the curve list screen. onCreate inflates the layout, sets up the toolbar, places a
 * CurveListFragment in the pager container and wires the enter button to open the curve editor.
 * Each resume posts message 1 to a Handler, which makes the fragment reload its records. Back
 * presses need a second press within two seconds to finish the activity.
 */
package com.dji.tools.droplet.module.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.BaseActivity;
import com.dji.tools.droplet.utils.ActivityHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private Toast toast = null;
	private long lastBackPressTime = 0;
	private CurveListFragment curveListFragment = null;
	private View enterButton;
	/**
	 * Created with the activity on the main thread, so messages are handled there after the
	 * current callback returns; handleMessage relies on curveListFragment, which setupViews
	 * assigns in onCreate.
	 */
	public Handler handler = new MainHandler();

	class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				curveListFragment.initData();
				break;
			}
			super.handleMessage(msg);
		}
	}

	private void setupViews() {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		curveListFragment = new CurveListFragment();
		trans.replace(R.id.pager, curveListFragment);
		// fragment open transition
		trans.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		trans.commit();

		enterButton = findViewById(R.id.bt_enter);
		enterButton.setOnClickListener(this);
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		setupToolBarRes(R.string.main_page_title);
		toolBar.setMoreViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityHelper.openMorePage(MainActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_enter:
			ActivityHelper.openCurveEditor(this, -1,0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		onPrepare();
		setupViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// lastBackPressTime starts at 0, so the first press always takes this branch, and
			// toast is set before the else branch can use it. Presses at 0 ms and 1500 ms finish
			// the activity; presses 2500 ms apart just show the toast again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				toast = Toast.makeText(getApplicationContext(), R.string.dblclick_to_logout, Toast.LENGTH_SHORT);
				toast.show();
				lastBackPressTime = System.currentTimeMillis();
				return true;
			} else {
				toast.cancel();
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(1);
	}
}
