/*
 * Runs a points-based unlock flow and push-ad setup around the Dianle and MainManager libraries.
 * The constructor reads the app's channel meta-data and initialises Dianle with it. Each unlock
 * asks Dianle for the balance through a DianJoyManager that wraps a Handler. The handler reads
 * success from what, a sub-case from arg1 and the balance from arg2. It then shows a dialog that
 * either spends points, passing the node names on to DianJoyManager, or opens the offers list.
 * removeAdTips runs the ad-removal query when a published flag is on, and showDianlePush rotates a
 * push key at most every two hours.
 */
package com.drameria.filelocker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dlnetwork.Dianle;
import com.drameria.filelocker.R;
import com.ycontrols.toolabc.MainManager;

public class JifenManagerDialog {


	private Activity context;
	private SharedPreferences spf;
	private String online_key_string;
	//推送key的轮换间隔(2小时)
	static final long SPAN_TIME = 7200000l;
	public JifenManagerDialog(Activity context){
		
		spf = PreferenceManager.getDefaultSharedPreferences(context);
		 try {
			 ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			 // If the meta-data bundle or entry is missing, the exception is caught and the value
			 // becomes "", which later makes removeAdTips do nothing.
			 online_key_string = appi.metaData.getString("UMENG_CHANNEL");
			} catch (Exception e) {
			    e.printStackTrace();
			    online_key_string = "";
			}
		 Dianle.initDianleContext(context,"YOUR_DIANLE_APP_ID", online_key_string);
		 Dianle.setCustomActivity("com.drameria.filelocker.LeActivity");
		 Dianle.setCustomService("com.drameria.filelocker.service.LeService");
		this.context = context;
	}



	public static void showDianlePush(Context context){
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
		
		// On the first run the stored time is 0, so curTime minus 0 exceeds the span and a key is
		// always picked.
		long lastTime =	spf.getLong("key_last_time",0l);
		long curTime = System.currentTimeMillis();
		try {
			if(curTime-lastTime>SPAN_TIME){
	    		
				// Math.random() is in [0,1), so index ranges from 0 to keyArray.length - 1.
				int index = (int)(Math.random()*keyArray.length);
				if(index < keyArray.length){
					// key is static, so the pick lasts for the process. Only the time is stored,
					// so a restart within two hours falls back to the field's initial value.
					key = keyArray[index];
				}
	    		spf.edit().putLong("key_last_time", System.currentTimeMillis()).commit();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		System.out.println(context.getPackageName()+"===="+key);
        // MainManager is initialised on every call, whether or not the key was rotated.
        MainManager.init(context, key, "dianjoy");
        MainManager.setCustomActivity(context.getPackageName()+".LePActivity");
        MainManager.setCustomService(context.getPackageName()+".LePService");
        MainManager.setCustomReceiver(context.getPackageName()+".LePReceiver");
        MainManager.getPushAD(context);
	}
	
	
	/**
	 * Points are spent only when the balance covers the cost. Otherwise a toast shows the current
	 * balance; the neutral button opens the offers list either way.
	 */
	private void showRemoveAdDialog(final int currentJifen,final int xiaohaoJifen,String btnName,boolean isRemoveAd,final String[] xmlNode,String msg){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View jf_view = layoutInflater.inflate(R.layout.jfdialog_tips, null);
		TextView dialog_tip_text =(TextView)jf_view.findViewById(R.id.dianjoy_tip_text);
		dialog_tip_text.setText(msg);
		new AlertDialog.Builder(context)
		.setTitle("温馨提示")
		.setView(jf_view)
		.setPositiveButton(btnName, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(currentJifen>=xiaohaoJifen)
					Dianle.spendMoney(xiaohaoJifen,new DianJoyManager(context,xmlNode));
				else Toast.makeText(context, "对不起，积分不足，您当前积分为"+currentJifen+"积分", Toast.LENGTH_LONG).show();
			}
		}).setNeutralButton("免费获积分", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Dianle.showOffers();
			}
		}).show();
	}
	
	/**
	 * Handler(Callback) binds to the Looper of the thread constructing this object, so
	 * construction must happen on a thread that has one. Replies to the background query in
	 * removeAdTips are then delivered back on that thread.
	 */
	private Handler removeAdOphandler = new Handler(new Handler.Callback() {
		
		private int currentJifen = 0;
		
		@Override
		public boolean handleMessage(Message msg) {
			// arg2 carries the balance; only what == 1 with arg1 == 0 leads to the dialog, which
			// costs 10 points and passes the node "remove_ad".
			currentJifen =msg.arg2;
			if(msg.what==1){
				switch (msg.arg1) {
				case 0:
					showRemoveAdDialog(currentJifen,10,"立即去除",true,new String[]{"remove_ad"},"亲爱的用户您好：为了感谢您的支持，此版本特别推出用免费积分永久除去全部广告的功能，您只需要下载并安装推荐的免费应用，即可获得积分。您当前的积分为"+currentJifen+"积分，要永久去除全部广告只需要10积分，广告一旦去除将永久有效，您可以完全免费获取积分！");
					break;
				default:
					break;
				}
				
			}else{
				Toast.makeText(context, "对不起，获取信息失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			// Returning false lets the Handler's own handleMessage run afterwards, and that method
			// does nothing here.
			return false;
		}
	});

	public void openFunction(String msg,final String[] xml_nodes){
		// Every feature unlock costs a fixed 60 points.
		openOneFunction(60,msg,xml_nodes);
	}

	void openOneFunction(final int jifen,final String tips,final String[] xml_nodes){
		// A new Handler per call lets each reply reach a callback that keeps its own cost, tips
		// and node names. It is created on the calling thread, which must have a Looper, such as
		// the main thread that runs the click listeners.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				int currentJifen = msg.arg2;
				if(msg.what==1){
					switch (msg.arg1) {
					case 0:
						showRemoveAdDialog(currentJifen,jifen,"立即开启",false,xml_nodes,tips+"您当前积分为"+currentJifen+"积分，要永久开启该功能只需要"+jifen+"积分，一旦开启将永久有效，您可以完全免费获取积分!");
						break;
					default:
						break;
					}

				}else{
					Toast.makeText(context, "对不起，打开失败，请重试！", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		Dianle.getTotalMoney(new DianJoyManager(handler));
	}
	
	public void openSaveAppFunction(){
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage("对不起，你保护的软件不能超过2个，因为你还没有完全开启该功能，如果完全开启该功能，可以保护全部软件，并且永久有效，完全开启该功能只需要60积分，积分可以完全免费获取。")
		.setPositiveButton("我的积分", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(context, "正在获取你的积分，请稍等....", Toast.LENGTH_LONG).show();
				// The empty tips argument makes the dialog text begin directly with the balance
				// sentence.
				openOneFunction(60,"",new String[]{"open_save_success"});
			}
		}).setNeutralButton("免费获积分", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Dianle.showOffers();
			}
		}).show();
	}
	public void openSaveFileFunction(final String filename){
		new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage(filename+",因为你还没有完全开启该功能，如果完全开启该功能，可以加密或者解密任意文件，并且永久有效，完全开启该功能只需要60积分，积分可以完全免费获取。")
		.setPositiveButton("我的积分", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(context, "正在获取你的积分，请稍等...", Toast.LENGTH_LONG).show();
				openOneFunction(60,"",new String[]{"openfile_save_success"});
			}
		}).setNeutralButton("免费获积分", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Dianle.showOffers();
			}
		}).show();
	}

	/**
	 * One entry is chosen at random by showDianlePush after each two-hour span.
	 */
	static String []  keyArray = {
		"YOUR_PUSH_APP_KEY_01",
		"YOUR_PUSH_APP_KEY_02",
		"YOUR_PUSH_APP_KEY_03",
		"YOUR_PUSH_APP_KEY_04",
		"YOUR_PUSH_APP_KEY_05",
		"YOUR_PUSH_APP_KEY_06",
		"YOUR_PUSH_APP_KEY_07",
		"YOUR_PUSH_APP_KEY_08",
		"YOUR_PUSH_APP_KEY_09",
		"YOUR_PUSH_APP_KEY_10",
		"YOUR_PUSH_APP_KEY_11",
		"YOUR_PUSH_APP_KEY_12",
		"YOUR_PUSH_APP_KEY_13",
		"YOUR_PUSH_APP_KEY_14"
	};

	static String key = "YOUR_PUSH_APP_KEY_DEFAULT";
	/**
	 * Runs only with a non-empty channel value; the status lookup and preference writes happen on
	 * a new thread.
	 */
	public void removeAdTips(){
		
		if(online_key_string !=null && !online_key_string.trim().equals("")){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String value = PublishStatusUtil.getPublishStatus(context,"online_value");
						System.out.println(online_key_string+"=="+value);
				    	// Only the trimmed text "true" stores online_value as true; null or any
				    	// other value stores false.
				    	if(value!= null && value.trim().equals("true")){
				    		spf.edit().putBoolean("online_value", true).commit();
							// The balance query is skipped once "remove_ad" is already stored as
							// true.
							if(!spf.getBoolean("remove_ad", false))
								Dianle.getTotalMoney(new DianJoyManager(removeAdOphandler));
				    	}else
				    		spf.edit().putBoolean("online_value", false).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}



}
