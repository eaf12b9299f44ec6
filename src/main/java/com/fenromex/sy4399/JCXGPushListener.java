/*
 * Application subclass that, in the app's main process, registers a push callback. The callback
 * turns incoming messages into local status-bar notifications when the game activity is not on
 * top. A message's custom JSON may carry an "id", and that id selects per-message switches in the
 * "Cocos2dxPrefsFile" shared preferences. Those switches decide whether the message is shown and
 * on which weekdays. The notification opens the wlhd activity.
 */
package com.fenromex.sy4399;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.rlsz.R;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JCXGPushListener extends Application{

	/**
	 * True only in the process that has this pid and is named after the package.
	 */
	public boolean isMainProcess(){
		ActivityManager am = ((ActivityManager)getSystemService(ACTIVITY_SERVICE));
		   List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		   String mainProcessName = getPackageName();
		   log("====XGPUsh mainProcessName：" + mainProcessName);
		   int myPid = android.os.Process.myPid();

		   for (ActivityManager.RunningAppProcessInfo info : processInfos) {
		    log("====XGPUsh processName：" + info.processName);
		    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
		        return true;
		    }
		   }
		   return false;
	}
	/**
	 * Looks only at the top activity of the most recent task and compares its class name with the
	 * game activity's name; an empty or null task list gives false.
	 */
	public boolean isMainActivity(){
		String className = "com.fenromex.sy4399.wlhd";
		log("====XGPUsh isMainActivity className：" + className);
		ActivityManager am = ((ActivityManager)getSystemService(ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            log("====XGPUsh isMainActivity topActivity：" + cpn.getClassName());
            if(className.equals(cpn.getClassName())){
            	return true;
            }
        }
        return false;
    }
	private void log(String msg){
		Log.i("cocos2d-x debug-info", msg);
	}
    @Override
    public void onCreate() {
    	super.onCreate();
        // The callback is registered only in the process named after the package, not in any other
        // process the app runs.
        if(isMainProcess()){
    	// 设置接收消息回调，当消息到达时会收到回调
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
              @Override
              public void handleNotify(XGNotifaction xGNotifaction) {
            	  // While the game activity is in front, nothing is shown.
            	  if(!isMainActivity()){
            		  String title = xGNotifaction.getTitle();
                	  String content = xGNotifaction.getContent();
		              String customContent = xGNotifaction.getCustomContent(); 
		              int ntfyId = xGNotifaction.getNotifyId();
		              log("====XGPUsh title：" + title);
		              log("====XGPUsh ntfyId：" + ntfyId);
		              log("====XGPUsh content：" + content);
		              log("====XGPUsh customContent：" + customContent);
		              Context ct = getApplicationContext();
		              String configId = "";
		              // The literal "null" counts as absent. A missing id or bad JSON leaves
		              // configId empty, and then the notification is shown with no settings check.
		              if(customContent != null && !customContent.equals("null") ){
		            	  try {
							JSONObject jsonObj = new JSONObject(customContent);
							configId = jsonObj.getString("id");
		            	  } catch (JSONException e1) {
								log("====XGPUsh JSONObject exception：" + e1.getMessage());
							e1.printStackTrace();
		            	  }
		              }
					  if(configId.length() > 0){
						  SharedPreferences settings =getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
						  // Missing keys default to "1", so messages are shown unless the game
						  // stored otherwise. A "Mobile_Push_All" value other than "1" mutes every
						  // message that carries an id.
						  String allConfig = settings.getString("Mobile_Push_All","1");
						  log("====XGPUsh curConfig：" + allConfig);
						  if(!allConfig.equals("1")){
							  return;
						  }
				          String curConfig = settings.getString("Mobile_Push_" + configId,"1");
				          log("====XGPUsh curConfig：" + curConfig);
				          // The first character is the on/off switch; any value other than "1"
				          // there suppresses the message.
				          String isEnable = curConfig.substring(0, 1);
				          if(!isEnable.equals("1")){
				        	  //不需要推送
				        	  return;
				          }
				          log("====XGPUsh enable");
				          // A value of "1" or "10" means no weekday limit. Otherwise each later
				          // character is a Calendar.DAY_OF_WEEK digit from 1 (Sunday) to 7
				          // (Saturday). For example, "1246" shows the message only on Monday,
				          // Wednesday and Friday, counted in the GMT+8 zone.
				          if(curConfig.length() <= 1 || curConfig.equals("10")){
				        	  //单次推送
				          }else{
				        	  //每周推送
				        	  Calendar c = Calendar.getInstance();
					          c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				        	  String weekDay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
				        	  log("====XGPUsh weekDay: " + weekDay);
				        	  boolean isPushByWd = false;
				        	  String curWd = "";
				        	  for (int i=1; i < curConfig.length() ; i++){
				        		  curWd = curConfig.substring( i , i+1);
				        		  if( curWd.equals(weekDay)){
				        			  isPushByWd = true;
				        			  break;
				        		  }
				        	  }
				        	  if(!isPushByWd){
				        		  return;
				        	  }
				          }
					  }
					  log("====XGPUsh Push!");
					  NotificationManager manager = (NotificationManager)ct.getSystemService(Context.NOTIFICATION_SERVICE);
		    		  // Uses the legacy constructor and setLatestEventInfo. DEFAULT_ALL asks for
		    		  // the default sound, vibration and lights, and FLAG_AUTO_CANCEL removes the
		    		  // notification when it is tapped.
		    		  Notification notification =  new Notification(R.drawable.icon, content, System.currentTimeMillis());
		    	      notification.defaults = Notification.DEFAULT_ALL;
		    	      notification.flags = Notification.FLAG_AUTO_CANCEL;
		    	      Intent intent = new Intent(ct,com.fenromex.sy4399.wlhd.class);
		    	      // CLEAR_TOP closes any activities stacked above an existing wlhd in its task
		    	      // before wlhd is shown.
		    	      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	      PendingIntent pi= PendingIntent.getActivity(ct.getApplicationContext(), 0, intent, 0);
		    	      notification.setLatestEventInfo(ct.getApplicationContext(), title, content, pi);
		    	      // The posted id is the message's notify id plus 7523, so a later message
		    	      // with the same notify id replaces the earlier notification.
		    	      manager.notify( ntfyId+7523 , notification);
            	  }
              }
            });
        }
    }

}
