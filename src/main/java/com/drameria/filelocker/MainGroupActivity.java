/*
 * Hosts four child screens under a bottom grid menu, using the ActivityGroup's local activity
 * manager. onCreate finds the views, fills the name and icon arrays, sets the adapter and shows
 * screen 0, and only then attaches the click listener. A click on a different cell repaints the
 * cell backgrounds and swaps that child activity's decor view into the ViewFlipper. clickPosition
 * and lastClickPosition track the selected cell, so tapping the cell already shown does nothing.
 * Back asks for confirmation before finishing, and the menu key opens the current child's options
 * menu.
 */
package com.drameria.filelocker;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drameria.filelocker.util.AdManagerUtil;
import com.drameria.filelocker.util.ConstantUtil;
import com.drameria.filelocker.util.JifenManagerDialog;
import com.mobclick.android.MobclickAgent;

public class MainGroupActivity extends ActivityGroup {

	private GridView menuGridView;// 主菜单
	private ViewFlipper mViewFlipper;
	private int clickPosition = 0;
	private int lastClickPosition = 0;
	private SharedPreferences spf = null;

	private String[] menuGridViewNames = null;
	private int[] menuGridViewUnSelectedImgs = null;

	protected Object Dianjoy;

	private String online_key_string;

	protected String online_key_value;

	private void findViews() {
		menuGridView = (GridView) findViewById(R.id.gridview);
		mViewFlipper = (ViewFlipper) findViewById(R.id.content);
	}

	private void initRes() {
		menuGridViewNames = new String[4];
		menuGridViewNames[0] = "加密&解密";
		menuGridViewNames[1] = "密码修改";
		menuGridViewNames[2] = "系统设置";
		menuGridViewNames[3] = "系统更多";

		menuGridViewUnSelectedImgs = new int[4];
		menuGridViewUnSelectedImgs[0] = R.drawable.menu_file_en_de;
		menuGridViewUnSelectedImgs[1] = R.drawable.menu_password;
		menuGridViewUnSelectedImgs[2] = R.drawable.menu_setting;
		menuGridViewUnSelectedImgs[3] = R.drawable.menu_more;
	}

	private void setListeners() {
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Comparing with the previous position ignores taps on the cell already shown:
				// while on cell 2, tapping 2 changes nothing, but tapping 0 repaints the cells and
				// switches screens.
				lastClickPosition = clickPosition;
				clickPosition = position;
				if (lastClickPosition != clickPosition) {
					// getChildAt indexes the visible children, and these match positions here
					// because four items in four columns form a single row.
					RelativeLayout relativeLayout = (RelativeLayout) menuGridView.getChildAt(position);
					relativeLayout.setBackgroundResource(R.drawable.menu_item_bg);
					((TextView) v.findViewById(R.id.text_item)).setTextColor(Color.WHITE);
					// Every other cell loses its background, so only the tapped cell looks
					// selected.
					for (int i = 0; i < menuGridViewNames.length; i++) {
						if (i != position) {
							relativeLayout = (RelativeLayout) menuGridView.getChildAt(i);
							relativeLayout.setBackgroundDrawable(null);
							((TextView) relativeLayout.findViewById(R.id.text_item)).setTextColor(Color.WHITE);
						}
					}
					switchActivity(position);
				}
			}
		});
	}

	private void setValues() {

		menuGridView.setAdapter(new BottomMenuAdapter(this));
		menuGridView.setNumColumns(4);
		menuGridView.setSelector(new ColorDrawable(0));
		menuGridView.setGravity(Gravity.CENTER);
		// Screen 0 is attached here, and the adapter highlights cell 0, which matches
		// clickPosition's starting value of 0.
		switchActivity(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_group);
		AdManagerUtil.showAd(this);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		JifenManagerDialog.showDianlePush(this);
		findViews();
		initRes();
		setValues();
		setListeners();
		MobclickAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		// With the default of true, the flag is set unless remove_ad was stored as false; this
		// code only ever sets it to true and never clears it.
		if (spf.getBoolean("remove_ad", true)) {
			ConstantUtil.IS_REMOVE_AD_SUCCESS = true;
		}
		new JifenManagerDialog(MainGroupActivity.this).removeAdTips();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.app_name).setMessage("您确定要离开吗？").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							MainGroupActivity.this.finish();
						}
					}).setNegativeButton("取消", null).show();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu key presses arrive at the group, so they are passed on to the child activity
			// currently shown.
			getLocalActivityManager().getCurrentActivity().openOptionsMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back release is consumed because onKeyDown already handled the press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void toActivity(String key, Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The key names the child inside the local activity manager; the window it returns
		// provides the decor view that gets displayed.
		Window window = getLocalActivityManager().startActivity(key, intent);
		View view = window.getDecorView();
		// Clearing the flipper first keeps exactly one child view in it, so showNext has only the
		// new view to show.
		mViewFlipper.removeAllViews();
		mViewFlipper.addView(view);
		mViewFlipper.showNext();
	}

	private void switchActivity(int number) {
		Intent intent = null;
		String id = null;
		// Each position maps to one fixed key, so going back to a tab passes the same key again; a
		// number outside 0 to 3 leaves id null and nothing is switched.
		switch (number) {
		case 0:
			intent = new Intent(this, FileLockerMainActivity.class);
			id = "index_activity";
			break;
		case 1:
			intent = new Intent(this, PasswordModifyActivity.class);
			id = "type_activity";
			break;
		case 2:
			intent = new Intent(this, FileSettingActivity.class);
			id = "rank_activity";
			break;
		case 3:
			intent = new Intent(this, MoreMainActivity.class);
			id = "loca_manager_activity";
			break;
		}
		if (id != null) {
			toActivity(id, intent);
		}
	}

	private class BottomMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public BottomMenuAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes from the names array, so initRes must run before setValues attaches
			// the adapter.
			return menuGridViewNames.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuViewHolder holder;
			// Each view is inflated once, and its image and text views are cached in the holder
			// stored as its tag; recycled views reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_tab_for_file, null);
				holder = new MenuViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_item);
				holder.textView = (TextView) convertView.findViewById(R.id.text_item);

				convertView.setTag(holder);
			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			holder.imageView.setBackgroundResource(menuGridViewUnSelectedImgs[position]);
			holder.textView.setText(menuGridViewNames[position]);
			// Only cell 0 gets the selected background when views are bound, matching the first
			// screen shown; later selection changes are painted directly by the click listener.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.menu_item_bg);
				((TextView) convertView.findViewById(R.id.text_item)).setTextColor(Color.WHITE);
			}
			return convertView;
		}
	}

	/**
	 * Holds the image and text views of one menu cell so getView does not look them up again.
	 */
	private final class MenuViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
