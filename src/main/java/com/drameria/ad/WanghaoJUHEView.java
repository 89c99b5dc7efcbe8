/*
 * Shows rotating banner ads inside a LinearLayout and triggers interstitial ads, choosing the ad
 * source from a JSON schedule read through MobclickAgent online config, or from built-in defaults
 * when that is empty. When the window becomes visible, nextThread calls startBannerLoadAd. That
 * picks the time window holding the current hour, draws a weighted Ration with getRation, and adds
 * the view built by getAdViewByName. The view's listener reports success to nextAdReturnedHandler,
 * which drops older children, then requests again 20 seconds later, or at once on failure. A
 * 30-second monitor restarts loading when lastAdShowTime is stale.
 */
package com.drameria.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.drameria.filelocker.util.Logger;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengOnlineConfigureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every ad view added as a child carries its request time, as a millisecond string, in its tag.
 * nextAdReturnedHandler uses that tag to tell the newest ad from older ones.
 */
public class WanghaoJUHEView extends LinearLayout {

	private static final String BANNER_PARAMCONFIG = "v1_banner_baidu";
	private static final String INTERSTITIAL_PARAMCONFIG = "v1_interstitial_baidu";
	public static final String Domob_KEY = "YOUR_DOMOB_KEY";
	private static final String Diandong_KEY = "YOUR_DIANDONG_KEY";
	private static final String Adcocoa_ID = "YOUR_ADCOCOA_ID";
	/**
	 * Folder names under the external storage root whose files removeAdCache deletes.
	 */
	public static final String[] Download_AD_Cache_Dir_Array = {"diandong", "bddownload"}; 

	/**
	 * Wait of 20,000 ms after an ad shows or switches before the next banner request is made.
	 */
	private static final long NEXT_AD_REQUEST_TIME = 1000*20;// 广告正常消失，切换间隔时间
	/**
	 * Period of monitorThread, and also how long lastAdShowTime may go unrefreshed before loading
	 * is forced.
	 */
	private static final long MONITOR_SPAN_TIME = 1000*30;
	private static final String SPLITSEPARATOR = ",";
	/**
	 * In each entry, "t" holds the start and end hour, "r" comma-separated weights and "p" ad
	 * names, matched to the weights by position. If these parse to weights 0 and 100, getRation
	 * always returns b_baidu, because its draw is at least 1.
	 */
	private static final String defaultBannerJSONstring = "[{\"t\":\"9,18\",\"r\":\"0,100\",\"p\":\"b_wanghao,b_baidu\"},"
																					  +"{\"t\":\"18,9\",\"r\":\"0,100\",\"p\":\"b_wanghao,b_baidu\""
																					  +"}]";
	/**
	 * Weights 0 and 50 sum to only 50, yet getRation still returns f_baidu. Draws 1–50 stop on it,
	 * and draws 51–100 run off the end of the loop, leaving the last entry selected.
	 */
	private static final String defaultInterstitialJSONstring = "[{\"t\":\"9,17\",\"r\":\"0,50\",\"p\":\"f_wanghao,f_baidu\"},"
			  																							+"{\"t\":\"17,9\",\"r\":\"0,50\",\"p\":\"f_wanghao,f_baidu\""
			  																							+"}]";
	/**
	 * Compared with (int)(Math.random()*100), which lies in 0–99, so a value of 100 lets every
	 * call pass the random check.
	 */
	private static final int FLOAT_AD_SHOW_RANDOM = 100;//广告百分之多少时弹出广告
	 

	public static final String Domob_Splash_PPID = "YOUR_DOMOB_SPLASH_PPID";
	public static final String Domob_Banner_PPID = "YOUR_DOMOB_BANNER_PPID";
	private static final String Domob_Interstitial_PPID = "YOUR_DOMOB_INTERSTITIAL_PPID";

	public static final String BaiduMobAd_APP_ID =  "YOUR_BAIDU_APP_ID";//接入方应用的APPID，必填，接入时需要向百度移动联盟申请开通。
	public static final String BaiduMobAd_APP_SEC = "YOUR_BAIDU_APP_SEC";//广告校验用验证码，用于保证广告传输安全，接入时需要向百度移动联盟申请获得。
	public static final String BaiduMobAd_APP_ID_1 =  "YOUR_BAIDU_APP_ID_1";//接入方应用的APPID，必填，接入时需要向百度移动联盟申请开通。
	public static final String BaiduMobAd_APP_SEC_1 = "YOUR_BAIDU_APP_SEC_1";//广告校验用验证码，用于保证广告传输安全，接入时需要向百度移动联盟申请获得。
	public static final String BaiduMobAd_APP_ID_2 =  "YOUR_BAIDU_APP_ID_2";//接入方应用的APPID，必填，接入时需要向百度移动联盟申请开通。
	public static final String BaiduMobAd_APP_SEC_2 = "YOUR_BAIDU_APP_SEC_2";//广告校验用验证码，用于保证广告传输安全，接入时需要向百度移动联盟申请获得。
	/**
	 * Millisecond time of the last successful ad or visibility change. It is shared by the message
	 * handler, the monitor and onWindowVisibilityChanged.
	 */
	private long lastAdShowTime = 0;
	private String tempAdcocoa_ID;
	/**
	 * Set in init; used to hold the persisted InterstitialRequestTimes counter.
	 */
	private SharedPreferences spf ;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the view, so removeView
	 * here runs on that thread.
	 */
	private Handler nextAdReturnedHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				NextAdSuccessItem item = (NextAdSuccessItem) msg.obj;
				
				// Keeps only the child whose tag equals item.requestTime and removes the rest.
				// With a single child, such as the first ad, there is nothing to replace.
				if(getChildCount()>1){
					// Views are gathered first and removed afterwards, because removing inside the
					// index loop would shift later children down and skip them.
					List<View> removeViewList = new ArrayList<View>(); 
					for(int i=0;i<getChildCount();i++){
						View v = getChildAt(i);
						if(!v.getTag().equals(item.requestTime)){
							removeViewList.add(v);
						}
					}
					
					
					for(View v:removeViewList){
						WanghaoJUHEView.this.removeView(v);
					}
				}
				// Marks a success so the monitor waits a full span before forcing another load.
				lastAdShowTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	private Handler nextHandler = new Handler();
	/**
	 * Runs one banner load. Removing its own pending callbacks first collapses a delayed post and
	 * an immediate post of this runnable into a single request.
	 */
	private Runnable nextThread = new Runnable() {
		
		public void run() {
	    	try{
	    		Logger.e("Next ad start request...........");
	    		nextHandler.removeCallbacks(this);
	    		startBannerLoadAd();
	    	}catch (Exception e) {
	    		e.printStackTrace();
			}
		}
	};
	
	Handler monitorHandler = new Handler();
	/**
	 * Reposts itself every MONITOR_SPAN_TIME while the window is visible, so rotation resumes even
	 * when no listener schedules the next request.
	 */
	private Runnable monitorThread = new Runnable() {
		
		public void run() {
	    	try{
	    		System.out.println("守护进程...............");
	    		monitorHandler.removeCallbacks(this);
	    		// No success within 30 s: the pending next request is cancelled so only one load
	    		// starts, and loading begins now.
	    		if(System.currentTimeMillis()-lastAdShowTime>MONITOR_SPAN_TIME){
	    			nextHandler.removeCallbacks(nextThread);
	    			
	    			startBannerLoadAd();
	    			monitorHandler.postDelayed(monitorThread, MONITOR_SPAN_TIME);
	    		}else{
	    			// The timestamp is refreshed so that the next tick measures from this one.
	    			lastAdShowTime = System.currentTimeMillis();
		    		monitorHandler.postDelayed(monitorThread, MONITOR_SPAN_TIME);
	    		}
	    		
	    	}catch (Exception e) {
	    		e.printStackTrace();
			}
		}
	};

	public WanghaoJUHEView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// activityManager is read only by getTopActivity.
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		init(context);
	}

	public WanghaoJUHEView(Context context) {
		super(context);
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		init(context);
	}
	Context lastContext = null;
	/**
	 * Must run before startInterstitialAd, which reads and writes spf.
	 */
	void init(Context ctx){
		spf = PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise returns
     * whether that network is available. Both load paths check this first and show nothing when it
     * is false.
     */
    public boolean isNetActive(Context ctx){
    	ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);    	        
        if (connectivity != null) {    	            
            NetworkInfo info = connectivity.getActiveNetworkInfo();    	            
            if (info != null) {    	        
                return info.isAvailable();    	            
            }    	        
        }
    	return false;
    }

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		try{
			System.out.println("onWindowVisibilityChanged==="+visibility);
			// Resetting here makes the monitor count from the visibility change instead of firing
			// at once on an old timestamp.
			lastAdShowTime = System.currentTimeMillis();
			switch (visibility) {
			case View.GONE:
			case View.INVISIBLE:
				// While hidden, both runnables are cancelled, so no ad requests are made off
				// screen.
				nextHandler.removeCallbacks(nextThread);
				monitorHandler.removeCallbacks(monitorThread);
				break;
			case View.VISIBLE:
				if (visibility == View.VISIBLE) {
					if (nextHandler != null&& nextThread != null) {
						// Posting rather than calling directly runs the first load after this
						// callback returns, on the handler's thread.
						nextHandler.post(nextThread);
					}
					monitorHandler.post(monitorThread);
				}
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the class name of the top activity of the most recent task. get(0) throws if no task
	 * is returned.
	 */
	private String getTopActivity() {
		ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
		System.out.println("=="+getContext().getClass()+"//"+componentInfo.getClassName());
		return componentInfo.getClassName();
	}
	
	/**
	 * Static, so it is shared by every instance. It is parsed once and reused until the online
	 * config listener clears it. LinkedHashMap keeps the JSON order, which decides both which
	 * window matches first and which entry is the fallback.
	 */
	static Map<HTime, List<Ration>> bannerConfig = null;
	void rotateBannerAD(List<Ration> rationsList){
		try{
		Ration ration = null;
		int requestAdTimes = 0;
		// getRation returns null only for a null or empty list, or after an exception, so this
		// loop retries at most 10 times in those cases.
		do{
			requestAdTimes++;
			ration = getRation(rationsList);
		}
		while(ration==null&&requestAdTimes<10);
		if(ration!=null){
			
			View adv = getAdViewByName(ration);
			if(adv!=null){
					// The new view is added beside the current ad. The older one is removed only
					// when this one reports show or switch, so the previous ad stays visible while
					// the new one loads.
					addView(adv,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					System.out.println("AdView added......");
			}else{
				System.out.println("AdView is null......");
			}
			
			
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	
	/**
	 * Draws a ration with at most two tries, logs an event under its name, then starts the
	 * matching interstitial. A name that matches no branch does nothing.
	 */
	void rotateInterstitialAD(Context context,List<Ration> rationsList){
		try{
		Ration ration = null;
		int requestAdTimes = 0;
		do{
			requestAdTimes++;
			ration = getRation(rationsList);
		}
		while(ration == null&&requestAdTimes<2);
		
		if(ration==null){
			return;
		}
		
		System.out.println("Float AD is show :"+ration.name+"...........");
		MobclickAgent.onEvent(context, ration.name);
		if(ration.name.equals("f_baidu")){
			
			// setAppSec and setAppSid are static on AdView, so they set app-wide credentials. They
			// are set just before the InterstitialAd is built so that this branch's pair is the
			// one in effect.
			AdView.setAppSec(getContext(),BaiduMobAd_APP_SEC);
	    	AdView.setAppSid(getContext(), BaiduMobAd_APP_ID);
	    	
	  	  final InterstitialAd interAd = new InterstitialAd(context);
	  	  interAd.setListener(new InterstitialAdListener() {
	  	   // Shows the ad as soon as it loads. getContext() must be an Activity, or the cast
	  	   // throws.
	  	   public void onAdReady() {
	  	    Log.e("WH", "Baidu InterstitialAd onAdReady");
	  	   //后台返回正常的数据，可以开始调用showAd了
	  	    interAd.showAd((Activity) getContext()); //显示插屏广告
	  	   }
	  	   public void onAdPresent() {
	  	    //广告展示时回调此函数
	  	   }
	  	   public void onAdDismissed() {
	  	    Log.e("WH", "Baidu InterstitialAd onAdDismissed");
	  	    //广告从屏幕移除时回调此函数
	  	   }
	  	   
	  	   public void onAdFailed(String reason) {
	  	    //请求/展示广告失败时回调此函数，参数reason是提供原因
	  	   }
	  	   
	  	   public void onAdClick(InterstitialAd arg0) { 
	  	    //用户点击广告时回调此函数
	  	   } });
	  	  interAd.loadAd(); //请求广告

		}
		else if (ration.name.equals("f_baidu1")) {
			
			// Same flow as f_baidu, using the second credential pair.
			AdView.setAppSec(getContext(),BaiduMobAd_APP_SEC_1);
	    	AdView.setAppSid(getContext(), BaiduMobAd_APP_ID_1);
	    	
	  	  final InterstitialAd interAd = new InterstitialAd(context);
	  	  interAd.setListener(new InterstitialAdListener() {
	  	   public void onAdReady() {
	  	    Log.e("WH", "Baidu InterstitialAd onAdReady");
	  	   //后台返回正常的数据，可以开始调用showAd了
	  	    interAd.showAd((Activity) getContext()); //显示插屏广告
	  	   }
	  	   public void onAdPresent() {
	  	    //广告展示时回调此函数
	  	   }
	  	   public void onAdDismissed() {
	  	    Log.e("WH", "Baidu InterstitialAd onAdDismissed");
	  	    //广告从屏幕移除时回调此函数
	  	   }
	  	   
	  	   public void onAdFailed(String reason) {
	  	    //请求/展示广告失败时回调此函数，参数reason是提供原因
	  	   }
	  	   
	  	   public void onAdClick(InterstitialAd arg0) { 
	  	    //用户点击广告时回调此函数
	  	   } });
	  	  interAd.loadAd(); //请求广告
	  	  
		}
		else if (ration.name.equals("f_baidu2")) {
			
			// Same flow as f_baidu, using the third credential pair.
			AdView.setAppSec(getContext(),BaiduMobAd_APP_SEC_2);
	    	AdView.setAppSid(getContext(), BaiduMobAd_APP_ID_2);
	    	
	  	  final InterstitialAd interAd = new InterstitialAd(context);
	  	  interAd.setListener(new InterstitialAdListener() {
	  	   public void onAdReady() {
	  	    Log.e("WH", "Baidu InterstitialAd onAdReady");
	  	   //后台返回正常的数据，可以开始调用showAd了
	  	    interAd.showAd((Activity) getContext()); //显示插屏广告
	  	   }
	  	   public void onAdPresent() {
	  	    //广告展示时回调此函数
	  	   }
	  	   public void onAdDismissed() {
	  	    Log.e("WH", "Baidu InterstitialAd onAdDismissed");
	  	    //广告从屏幕移除时回调此函数
	  	   }
	  	   
	  	   public void onAdFailed(String reason) {
	  	    //请求/展示广告失败时回调此函数，参数reason是提供原因
	  	   }
	  	   
	  	   public void onAdClick(InterstitialAd arg0) { 
	  	    //用户点击广告时回调此函数
	  	   } });
	  	  interAd.loadAd(); //请求广告
	  	  
		}
				
		else if(ration.name.equals("f_wanghao")){
			// The third constructor argument is 2 here, while getAdViewByName passes 1 for
			// banners. The view is tagged with the current time and given a listener that does
			// nothing.
			WanghaoAdView adView=new WanghaoAdView(this.getContext(), null,2).getAdView();
			if(adView!=null){
				adView.setTag(""+System.currentTimeMillis());
				adView.setAdListener(new WanghaoAdView.OnAdListener() {
					public void onAdLoadSuccessed(View adView) {
					}
					public void onAdLoadFailed(String reason) {
					}
					public void onAdLoadClicked() {
					}
				});
			}
			
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}

    private ActivityManager activityManager;

	/**
	 * Walks the list adding weights until the running sum reaches a draw from 1 to 100. For
	 * weights 30 and 70 and a draw of 45, 30 < 45 but 100 >= 45, so the second is returned. If the
	 * weights never reach the draw, the last ration is returned, so a non-empty list always yields
	 * one.
	 */
	public Ration getRation(List<Ration> rationsList){
		Ration ration = null;
		try{
		if(rationsList!=null&&rationsList.size()!=0){
			
				// nextInt(100) gives 0–99, so ran is 1–100 inclusive.
				int ran  = new Random().nextInt(100)+1;
				int weights = 0;
				for(Ration rat:rationsList){
					ration = rat;
					weights += ration.weight;
					if(weights>=ran){
						
						break;
					}
				}
				
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	return ration;
	}
	
	public void startBannerLoadAd() {
		try{
			if(!isNetActive(getContext())){
				System.out.println("没有网络，没有广告.....................");
			}else{
				// When the online value is empty, the defaults are used. A listener is also
				// registered that empties bannerConfig when online data arrives, so the next call
				// re-parses.
				String jsonString = MobclickAgent.getConfigParams(getContext(), BANNER_PARAMCONFIG);
				 
				if(jsonString==null||jsonString.trim().equals("")){
					jsonString = defaultBannerJSONstring;
	      			  MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
	      				  public void onDataReceived(JSONObject data) {
	      					bannerConfig.clear();
	      				  }
	      			  });
				}
			  
			  // The schedule is parsed only when the cache is empty. Until it is cleared, a
			  // changed config string has no effect.
			  if(bannerConfig==null||bannerConfig.size()<=0){
				  bannerConfig= new LinkedHashMap<HTime, List<Ration>>();
				 
					try {
					    System.out.println("jsonString==>"+jsonString);

						JSONArray ary = new JSONArray(jsonString);
						for (int i = 0; i < ary.length(); i++) {
							try {
								JSONObject rationsJSON = ary.getJSONObject(i);
								
								
								String ratio = rationsJSON.getString("r");
								String timeRange = rationsJSON.getString("t");
								String platform = rationsJSON.getString("p");
								
								// platforms[j] follows the positions in ratios, so "p" must list
								// at least as many names as "r", and "t" must have two parts.
								// Otherwise the index throws, and the inner catch skips only that
								// entry.
								String[] ratios = ratio.split(SPLITSEPARATOR);
								String[] timeRanges = timeRange.split(SPLITSEPARATOR);
								String[] platforms = platform.split(SPLITSEPARATOR);
								HTime time = new HTime(timeRanges[0], timeRanges[1]);
								List<Ration> lstRationEntities = new ArrayList<Ration>();
								
								for (int j = 0; j < ratios.length; j++) {
									String name = platforms[j];
									Ration child = new Ration(name,ratios[j],0);
									lstRationEntities.add(child);
								}

								
								bannerConfig.put(time, lstRationEntities);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
			        
			  }
				// When every entry failed to parse, nothing is added and nothing is rescheduled.
				// Only the monitor will try again.
				if(bannerConfig==null||bannerConfig.size()<=0){
					return;
				}
				
				Iterator<HTime> iterator = bannerConfig.keySet().iterator();
				// 只有最后检查的时间段决定是否使用默认配置
				boolean timeFlag = false;
				while(iterator.hasNext()){
					HTime timeRange = iterator.next();
					int startHour = timeRange.startHour;				
					int endHour = timeRange.endHour;	
					Calendar current = Calendar.getInstance();
					int h = current.get(Calendar.HOUR_OF_DAY);
					
					//跨天
					if(startHour>endHour){
						if(h<endHour){
							startHour = startHour-24;
						}else{
							endHour = endHour+24;
						}
					}
					else{
						// Same-day windows are widened by one hour on each side: "9,18" is
						// compared against 8 and 19.
						startHour = startHour-1;
						endHour = endHour+1;
					}
					
					
					// Both calendars start from the present time and only the hour is changed, so
					// minutes and seconds stay those of now.
					Calendar startCal = Calendar.getInstance();
					Calendar endCal = Calendar.getInstance();
					
					startCal.set(Calendar.HOUR_OF_DAY, startHour);
					endCal.set(Calendar.HOUR_OF_DAY, endHour);
					
					
					
					// The first matching window in map order wins and ends the loop. A matching
					// window with an empty list sets the flag but keeps searching.
					if(current.after(startCal)&&current.before(endCal)){
						List<Ration> rationsList = bannerConfig.get(timeRange);
						if(rationsList!=null&&rationsList.size()>0){
							rotateBannerAD(rationsList);
							timeFlag = true;
							break;
						}else{
							System.out.println("rationsList is null......");
							timeFlag = true;
						}
					}else{
						timeFlag = false;
					}
				}
			
				// Without a break, timeFlag reflects only the last window checked. When the
				// current hour lies outside every window, the last entry's list is used.
				if(!timeFlag){
					System.out.println("时间不正确............");
					// The values are copied into a list so that the final entry, in insertion
					// order, can be picked by index.
					rotateBannerAD(new ArrayList<List<Ration>>(bannerConfig.values()).get(bannerConfig.size()-1));
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Calls with a counter below this value return before any interstitial is requested.
	 */
	private static final int  defaultRequestTimes = 4;
	/**
	 * Per instance, unlike the static bannerConfig, so each view parses its own interstitial
	 * schedule.
	 */
	Map<HTime, List<Ration>> interstitialConfig = null;
	/**
	 * 调用插屏广告
	 * @param forceShow //true，不用忽略
	 */
	public void startInterstitialAd(Activity mAc,boolean forceShow){
		// Requests an interstitial only after the persisted call count reaches
		// defaultRequestTimes. It then picks a source with the same hour-window logic as banners.
		try{
			if(!isNetActive(getContext())){
				System.out.println("没有网络，没有广告.....................");
			}else{
				// The counter is stored in default SharedPreferences, so it adds up across
				// launches. It is incremented and committed before the checks, so every call made
				// while online counts. With a threshold of 4, calls 1–3 return and call 4 onward
				// proceed.
				int requestTimes = spf.getInt("InterstitialRequestTimes",0);	
				
				requestTimes = requestTimes+1;
				spf.edit().putInt("InterstitialRequestTimes", requestTimes).commit();
				int random = (int) (Math.random()*100);
				// random is at most 99, so it is always <= 100. forceShow therefore does not
				// change the result while the constant stays 100.
				if(random<=FLOAT_AD_SHOW_RANDOM||forceShow){
					if(requestTimes<defaultRequestTimes){
						
						return;
					}
				}else{
					return;
				}
				
				// An activity embedded in a parent is swapped for that parent. It then serves as
				// the context for the config lookup and for InterstitialAd.
				if(mAc.getParent()!=null){
					mAc = mAc.getParent();
				}
				String jsonString = MobclickAgent.getConfigParams(mAc, INTERSTITIAL_PARAMCONFIG);
				 
			
				if(jsonString==null||jsonString.trim().equals("")){
					jsonString = defaultInterstitialJSONstring;
		      			  MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
		      				  public void onDataReceived(JSONObject data) {
		      					interstitialConfig.clear();
		      				  }
		      			  });
				}
				  
				  // Parsed and cached exactly as bannerConfig is, with the same "t", "r" and "p"
				  // rules.
				  if(interstitialConfig==null||interstitialConfig.size()<=0){
						interstitialConfig= new LinkedHashMap<HTime, List<Ration>>();
					 
						try {
						    System.out.println("jsonString==>"+jsonString);
	
							JSONArray ary = new JSONArray(jsonString);
							for (int i = 0; i < ary.length(); i++) {
								try {
									JSONObject rationsJSON = ary.getJSONObject(i);
									
									
									String ratio = rationsJSON.getString("r");
									String timeRange = rationsJSON.getString("t");
									String platform = rationsJSON.getString("p");
									
									String[] ratios = ratio.split(SPLITSEPARATOR);
									String[] timeRanges = timeRange.split(SPLITSEPARATOR);
									String[] platforms = platform.split(SPLITSEPARATOR);
									HTime time = new HTime(timeRanges[0], timeRanges[1]);
									List<Ration> lstRationEntities = new ArrayList<Ration>();
									
									for (int j = 0; j < ratios.length; j++) {
										String name = platforms[j];
										Ration child = new Ration(name,ratios[j],0);
										lstRationEntities.add(child);
									}
	
									
									interstitialConfig.put(time, lstRationEntities);
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}				
			        
				  }
				  
					if(interstitialConfig==null||interstitialConfig.size()<=0){
						return;
					}
					
					// The window match, midnight wrap, one-hour widening and last-entry fallback
					// all behave as in startBannerLoadAd.
					Iterator<HTime> iterator = interstitialConfig.keySet().iterator();
					// 只有最后检查的时间段决定是否使用默认配置
					boolean timeFlag = false;
					while(iterator.hasNext()){
						HTime timeRange = iterator.next();
						int startHour = timeRange.startHour;
						
						int endHour = timeRange.endHour;	
						Calendar current = Calendar.getInstance();
						int h = current.get(Calendar.HOUR_OF_DAY);
						
						//跨天
						if(startHour>endHour){
							if(h<endHour){
								startHour = startHour-24;
							}else{
								endHour = endHour+24;
							}
						}
						else{
							startHour = startHour-1;
							endHour = endHour+1;
						}
						
						Calendar startCal = Calendar.getInstance();
						Calendar endCal = Calendar.getInstance();
						
						startCal.set(Calendar.HOUR_OF_DAY, startHour);
						endCal.set(Calendar.HOUR_OF_DAY, endHour);
						
						
						
						if(current.after(startCal)&&current.before(endCal)){
							List<Ration> rationsList = interstitialConfig.get(timeRange);
							if(rationsList!=null&&rationsList.size()>0){
								rotateInterstitialAD(mAc,rationsList);
								timeFlag = true;
								break;
							}else{
								System.out.println("rationsList is null......");
								timeFlag = true;
							}
						}else{
							timeFlag = false;
						}
					}
				
					if(!timeFlag){
						System.out.println("时间不正确............");
						rotateInterstitialAD(mAc,new ArrayList<List<Ration>>(interstitialConfig.values()).get(interstitialConfig.size()-1));
					}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * b_baidu, b_baidu1 and b_baidu2 select one of three credential pairs. Any other name,
	 * including the default b_wanghao, builds a WanghaoAdView, and null is returned if it yields
	 * no view.
	 */
	private View getAdViewByName(Ration ration){
		
		View adv = null;
		System.out.println("Ration  AD..."+ration.name);
		// An event named after the chosen source is logged each time one is picked.
		MobclickAgent.onEvent(getContext(), ration.name);
		
		if(ration.name.equals("b_baidu")){
			AdView.setAppSec(getContext(),BaiduMobAd_APP_SEC);
   	     	AdView.setAppSid(getContext(), BaiduMobAd_APP_ID);
   	     	
   	     	final AdView adView = new AdView(getContext());
   	     	adv = adView;
   	     	// The same string is set as the tag and captured by the listener, which lets the
   	     	// handler keep this view and remove the others.
   	     	final String requestTime = "" + System.currentTimeMillis();
   	    	adView.setTag(requestTime);
   	     	adView.setListener(new AdViewListener() {

   				@Override
   				public void onAdSwitch() {
   					System.out.println("BaiduAdView   onAdSwitch================");
   					
   					Message msg = nextAdReturnedHandler.obtainMessage(0);
   					msg.obj = new NextAdSuccessItem(requestTime);
   					nextAdReturnedHandler.sendMessage(msg);
   					
   					
   					adView.setListener(null);

   					
   					nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
   				}
   				
   				

   				@Override
   				public void onAdShow(JSONObject arg0) {
   					
   					System.out.println("BaiduAdView   onAdShow================");
   					
   					Message msg = nextAdReturnedHandler.obtainMessage(0);
					msg.obj = new NextAdSuccessItem(requestTime);
					nextAdReturnedHandler.sendMessage(msg);
   					
   					nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
   					
   					adView.setListener(null);
   				}
   				

   				@Override
   				public void onAdReady(AdView arg0) {
   					
   				}

   				

   				@Override
   				public void onAdFailed(String arg0) {
   					System.out.println("BaiduAdView   onAdFailed================");
   					
   					// Failure retries at once, without the 20-second wait. No message is sent, so
   					// the previous ad view stays.
   					nextHandler.post(nextThread);
   					adView.setListener(null);
   				}

   				

   				@Override
   				public void onAdClick(JSONObject arg0) {
   					
   				}

   				@Override
   				public void onVideoClickAd() {
   					
   				}

   				@Override
   				public void onVideoClickClose() {
   					
   				}

   				@Override
   				public void onVideoClickReplay() {
   					
   				}

   				@Override
   				public void onVideoError() {
   					
   				}

   				@Override
   				public void onVideoFinish() {
   					
   				}

   				@Override
   				public void onVideoStart() {
   					
   				}

			});
   	
		}
		else if (ration.name.equals("b_baidu1")) {
			// Same listener flow as b_baidu, using the second credential pair.
			AdView.setAppSec(getContext(),BaiduMobAd_APP_SEC_1);
   	     	AdView.setAppSid(getContext(), BaiduMobAd_APP_ID_1);
   	     	
   	     	final AdView adView = new AdView(getContext());
   	     	adv = adView;
   	     	final String requestTime = "" + System.currentTimeMillis();
   	    	adView.setTag(requestTime);
   	     	adView.setListener(new AdViewListener() {

   				@Override
   				public void onAdSwitch() {
   					System.out.println("BaiduAdView   onAdSwitch================");
   					
   					Message msg = nextAdReturnedHandler.obtainMessage(0);
   					msg.obj = new NextAdSuccessItem(requestTime);
   					nextAdReturnedHandler.sendMessage(msg);
   					
   					
   					adView.setListener(null);

   					
   					nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
   				}
   				
   				

   				@Override
   				public void onAdShow(JSONObject arg0) {
   					
   					System.out.println("BaiduAdView   onAdShow================");
   					
   					Message msg = nextAdReturnedHandler.obtainMessage(0);
					msg.obj = new NextAdSuccessItem(requestTime);
					nextAdReturnedHandler.sendMessage(msg);
   					
   					nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
   					
   					adView.setListener(null);
   				}
   				

   				@Override
   				public void onAdReady(AdView arg0) {
   					
   				}

   				

   				@Override
   				public void onAdFailed(String arg0) {
   					System.out.println("BaiduAdView   onAdFailed================");
   					
   					nextHandler.post(nextThread);
   					adView.setListener(null);
   				}

   				

   				@Override
   				public void onAdClick(JSONObject arg0) {
   					
   				}

   				@Override
   				public void onVideoClickAd() {
   					
   				}

   				@Override
   				public void onVideoClickClose() {
   					
   				}

   				@Override
   				public void onVideoClickReplay() {
   					
   				}

   				@Override
   				public void onVideoError() {
   					
   				}

   				@Override
   				public void onVideoFinish() {
   					
   				}

   				@Override
   				public void onVideoStart() {
   					
   				}

			});	 
			
			
			
		}
		else if (ration.name.equals("b_baidu2")) {
			// Same listener flow as b_baidu, using the third credential pair.
			AdView.setAppSec(getContext(),BaiduMobAd_APP_SEC_2);
   	     	AdView.setAppSid(getContext(), BaiduMobAd_APP_ID_2);
   	     	
   	     	final AdView adView = new AdView(getContext());
   	     	adv = adView;
   	     	final String requestTime = "" + System.currentTimeMillis();
   	    	adView.setTag(requestTime);
   	     	adView.setListener(new AdViewListener() {

   				@Override
   				public void onAdSwitch() {
   					System.out.println("BaiduAdView   onAdSwitch================");
   					
   					Message msg = nextAdReturnedHandler.obtainMessage(0);
   					msg.obj = new NextAdSuccessItem(requestTime);
   					nextAdReturnedHandler.sendMessage(msg);
   					
   					
   					adView.setListener(null);

   					
   					nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
   				}
   				
   				

   				@Override
   				public void onAdShow(JSONObject arg0) {
   					
   					System.out.println("BaiduAdView   onAdShow================");
   					
   					Message msg = nextAdReturnedHandler.obtainMessage(0);
					msg.obj = new NextAdSuccessItem(requestTime);
					nextAdReturnedHandler.sendMessage(msg);
   					
   					nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
   					
   					adView.setListener(null);
   				}
   				

   				@Override
   				public void onAdReady(AdView arg0) {
   					
   				}

   				

   				@Override
   				public void onAdFailed(String arg0) {
   					System.out.println("BaiduAdView   onAdFailed================");
   					
   					nextHandler.post(nextThread);
   					adView.setListener(null);
   				}

   				

   				@Override
   				public void onAdClick(JSONObject arg0) {
   					
   				}

   				@Override
   				public void onVideoClickAd() {
   					
   				}

   				@Override
   				public void onVideoClickClose() {
   					
   				}

   				@Override
   				public void onVideoClickReplay() {
   					
   				}

   				@Override
   				public void onVideoError() {
   					
   				}

   				@Override
   				public void onVideoFinish() {
   					
   				}

   				@Override
   				public void onVideoStart() {
   					
   				}

			});
	    
			
			
		}
		else{
			// Fallback for all other names, built with mode 1.
			WanghaoAdView adView=new WanghaoAdView(this.getContext(), null,1).getAdView();
			adv=adView;
			
			if(adv!=null){
				final WanghaoAdView tempWanghaoAdView = adView;
				final String requestTime = "" + System.currentTimeMillis();
				adv.setTag(requestTime);
				adView.setAdListener(new WanghaoAdView.OnAdListener() {
					public void onAdLoadSuccessed(View adView) {
						
						
						System.out.println("WanghaoAdView   AdReturned================");
						
						
						Message msg = nextAdReturnedHandler.obtainMessage(0);
						msg.obj = new NextAdSuccessItem(requestTime);
						nextAdReturnedHandler.sendMessage(msg);
						
						tempWanghaoAdView.setAdListener(null);
						
						
						// Success follows the mobads path: older views are dropped, the listener
						// is detached and the next request comes in 20 seconds.
						nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
					}
					
					public void onAdLoadFailed(String reason) {
						System.out.println("WanghaoAdView   onAdLoadFailed================"+reason);
						
						
						tempWanghaoAdView.setAdListener(null);
						nextHandler.post(nextThread);
						
						
					}
					
					public void onAdLoadClicked() { 
					}
				});
			}else{
				// With no view, the next request is posted at once and null is returned, so
				// rotateBannerAD adds nothing.
				nextHandler.post(nextThread);
			}
		}
		
		return adv;
		
		
	
	
	}
	/**
	 * 删除广告缓存目录中的文件
	 */
	public static void removeAdCache(){
		// Does nothing unless external storage is mounted. Deletion runs on a new thread so the
		// caller is not blocked. Only files directly inside each folder are deleted; File.delete
		// fails on a non-empty subfolder, and its result is ignored.
		try{
			if(Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)){
				final String SDPATH = Environment.getExternalStorageDirectory()+ "/";
				new Thread(){
					public void run() {
						for(String dir:Download_AD_Cache_Dir_Array){
							try{
								
								File dirFile = new File(SDPATH+dir);
								if(dirFile.exists()&&dirFile.isDirectory()){
									
									File[] files = dirFile.listFiles();
									if(files!=null&&files.length>0){
										for(File file:files){
											file.delete();
										}
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
				
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
