/*
 * Static bridge between the Cocos2d-x Lua side and Android: Lua registers callback ids here, and
 * Java later calls them on the GL thread through JCNativeCPP with a string argument. Network
 * checks show a dialog on the UI thread whose buttons open system settings, retry the check, or
 * report quitting back to Lua. Key, exit and battery callbacks are kept in static fields, so init
 * must run before key handlers are set or fired. The other methods read device, network and screen
 * facts from the game activity for Lua to query.
 */
package com.fenromex.sy4399;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;

import com.example.rlsz.R;
import com.fenromex.sy4399.net.JCOnlineUpdate;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class JCGameLauncher 
{	
	/**
	 * Size of the key handler table; KEY_BACK and KEY_MENU are its only valid indexes.
	 */
	public static final     int KEYEVENT_NUM        = 2;
	public static final     int KEY_BACK            = 0;
	public static final     int KEY_MENU            = 1;
    
	/**
	 * -1 marks that no exit handler has been registered; tryExitGame checks for this value.
	 */
	private static int mLuaExitGameFunc = -1;
	
	/**
	 * Lua callback ids indexed by key code; slots start at 0, which executeKeyEventLuaFunc treats
	 * as no handler.
	 */
	private static int[]   mKeyEventListenerList;
	
	public static void init()
	{		
		// Must run before setKeyEventLuaFunc or executeKeyEventLuaFunc, which index this array
		// without a null check.
		mKeyEventListenerList = new int[KEYEVENT_NUM];
	}
	
	/**
	 * Set by the two-argument checkNetwork, so the no-argument check below does nothing until that
	 * first check has run.
	 */
	private static boolean  isFirstChecked = false;
	/**
	 * Later re-check with no Lua callbacks of its own: when offline it shows the same dialog, and
	 * quitting goes to the registered back-key handler instead of a quit callback.
	 */
	public static void checkNetwork()
	{
		if(isFirstChecked == true) 
		{
			boolean isconnect = PhoneTools.isNetConnected(JCNativeJava.getGameActivity());
			if(isconnect == false)
			{
				// AlertDialog must be created on the UI thread, so building the dialog is posted
				// there.
				JCNativeJava.getGameActivity().runOnUiThread(new Runnable() 
				{				
					@Override
					public void run() {
						Cocos2dxActivity theActivity = JCNativeJava.getGameActivity();
						new AlertDialog.Builder(theActivity)
							.setTitle(theActivity.getResources().getString(R.string.net_detect_title))
							.setMessage(theActivity.getResources().getString(R.string.net_detect_failed))
							.setPositiveButton(theActivity.getResources().getString(R.string.net_detect_setting),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
							                  // Newer releases open the general settings screen;
							                  // GINGERBREAD_MR1 and older open the wireless
							                  // settings screen instead.
							                  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {  
							                      JCNativeJava.getGameActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));  
							                  } else {  
							                	  JCNativeJava.getGameActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));  
							                  }  
									}
							})
							.setNeutralButton(theActivity.getResources().getString(R.string.net_detect_retry),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Retry tests the connection again and dismisses the
											// dialog only once it is back.
											boolean isconnect = PhoneTools.isNetConnected(JCNativeJava.getGameActivity());
										if(isconnect == true) {
											dialog.dismiss();
										} 
									}
							})
							.setNegativeButton(theActivity.getResources().getString(R.string.net_detect_quit),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Quitting is treated as a back-key press, so the Lua
											// back handler decides what happens next.
											executeKeyEventLuaFunc(KEY_BACK);
										}
							})
							.create().show();
					}
				});
			}
		}
	}
	
	/**
	 * First network check, taking Lua ids for a pass and a quit callback; the pass id gets "ok"
	 * when online, the quit id gets "quit" when the user quits, and each is released right after
	 * its call.
	 */
	public static void checkNetwork(final int pass_luaFuncId, final int quit_luaFuncId)
	{
		isFirstChecked = true;
		
		boolean isconnect = PhoneTools.isNetConnected(JCNativeJava.getGameActivity());
		if(isconnect == true)
		{
			// Lua callbacks must run on the GL thread; the id is released right after its one
			// call.
			JCNativeJava.getGameActivity().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					JCNativeCPP.callLuaFunctionWithString(pass_luaFuncId, "ok");
					JCNativeCPP.releaseLuaFunction(pass_luaFuncId);
				}
			});
		}
		else
		{
			JCNativeJava.getGameActivity().runOnUiThread(new Runnable() 
			{				
				@Override
				public void run() {
					Cocos2dxActivity theActivity = JCNativeJava.getGameActivity();
					new AlertDialog.Builder(theActivity)
						.setTitle(theActivity.getResources().getString(R.string.net_detect_title))
						.setMessage(theActivity.getResources().getString(R.string.net_detect_failed))
						.setPositiveButton(theActivity.getResources().getString(R.string.net_detect_setting),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
						                  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
						                  {  
						                      JCNativeJava.getGameActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));  
						                  } else {  
						                	  JCNativeJava.getGameActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));  
						                  }  
								}
						})
						.setNeutralButton(theActivity.getResources().getString(R.string.net_detect_retry),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										boolean isconnect = PhoneTools.isNetConnected(JCNativeJava.getGameActivity());
									if(isconnect == true) {
										dialog.dismiss();
									}
									// Retry re-enters the whole check with the same ids: if now
									// online the pass callback fires, otherwise a fresh dialog is
									// shown.
									checkNetwork(pass_luaFuncId, quit_luaFuncId);
								}
						})
						.setNegativeButton(theActivity.getResources().getString(R.string.net_detect_quit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Quit reports back to Lua on the GL thread and releases
										// the quit id; the pass id is not called on this path.
										JCNativeJava.getGameActivity().runOnGLThread(new Runnable() {
											
											@Override
											public void run() {
												JCNativeCPP.callLuaFunctionWithString(quit_luaFuncId, "quit");
												JCNativeCPP.releaseLuaFunction(quit_luaFuncId);
											}
										});
									}
								})
						.create().show();
				}
			});
		}
	}
	
	/**
	 * Stores a Lua handler for a key; codes at or above KEYEVENT_NUM are ignored.
	 */
	public static void setKeyEventLuaFunc(int keyCode, final int luaFuncId)
	{
		if(keyCode < KEYEVENT_NUM)
		{
			mKeyEventListenerList[keyCode] = luaFuncId;
		}
	}
	
	/**
	 * Calls the registered key handler with "KEY_BACK" or "KEY_MENU"; unlike the network callbacks
	 * the id is kept, so the same handler serves every later press.
	 */
	public static void executeKeyEventLuaFunc(final int keyCode)
	{
		Log.i("cocos2d-x debug info",  "executeKeyEventLuaFunc 0"); 
		Log.i("cocos2d-x debug info",  "executeKeyEventLuaFunc lua = " + mKeyEventListenerList[keyCode]); 
		if(mKeyEventListenerList[keyCode] != 0)
		{
			JCNativeJava.getGameActivity().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					String info;
					// Any code other than KEY_BACK is reported as KEY_MENU.
					if(keyCode == KEY_BACK) info = "KEY_BACK";
					else info = "KEY_MENU";
					JCNativeJava.log("callLuaFunctionWithString lua = " + mKeyEventListenerList[keyCode]);
					JCNativeCPP.callLuaFunctionWithString(mKeyEventListenerList[keyCode], info);						
				}
			});
		}
	}
	
	public static void setExitGameLuaFunc(final int luaFuncId)
	{
		mLuaExitGameFunc = luaFuncId;
	}
	
	/**
	 * Asks Lua to handle exiting by passing "ExitGame" to the registered handler; with none
	 * registered nothing happens.
	 */
	public static void tryExitGame()
	{
		if(mLuaExitGameFunc != -1)
		{
			JCNativeJava.getGameActivity().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					JCNativeCPP.callLuaFunctionWithString(mLuaExitGameFunc, "ExitGame");
				}
			});
		}
	}
	
	/**
	 * Only cancels an online update that is still in progress; other update states are left alone.
	 */
	public static void exitGame()
	{
		if(JCOnlineUpdate.getState() == JCOnlineUpdate.UPDATE_PROGRESS) {
			JCOnlineUpdate.cancelUpdate();
		}
	}
	
	public static int getWifiLevel() 
	{  
	    WifiManager myWifiManager = (WifiManager) JCNativeJava.getGameActivity()
	       .getSystemService(Context.WIFI_SERVICE);  
	    //Get connection info  
	    WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
	    
	    // Returns the signal strength in dBm of the current Wi-Fi connection as reported by
	    // WifiInfo.
	    return myWifiInfo.getRssi();
	}
	
	/**
	 * Prefers the Wi-Fi address; when WifiInfo reports 0 the non-link-local IPv4 addresses of a
	 * network interface are appended instead, and "" is returned if nothing is found or an
	 * exception occurs.
	 */
	public static String getIpAddress() 
	{  
		String ip = "";
		WifiManager myWifiManager = (WifiManager) JCNativeJava.getGameActivity().getSystemService(Context.WIFI_SERVICE);  
	    //Get connection info  
	    WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
	    if (myWifiInfo.getIpAddress() != 0) {
	    	// formatIpAddress turns the packed int address into dotted form.
	    	ip = ip + (Formatter.formatIpAddress(myWifiInfo.getIpAddress()));
	    }
	    if (ip.length() <= 0)
		  {
		    try {
		      Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
		      // Only the first interface in the enumeration is examined.
		      NetworkInterface inf = e.nextElement();
		      Enumeration<InetAddress> e2 = inf.getInetAddresses();
		      while (e2.hasMoreElements()) {
		    	  InetAddress in = e2.nextElement();
		    	  if (!in.isLinkLocalAddress() && in instanceof Inet4Address) {
		    		  ip = ip + in.getHostAddress();
		    	  }
		      }
		    } 
		    catch (Exception e) {
		    	e.printStackTrace();
		    }
		  }
	    return ip;
	}
	
	public static String getDeviceModel() {  
	    return Build.MODEL;  
	}
	
	public static String getDeviceType() {
		return "android";
	}
	
	public static String getOS() {
		return "android";
	}
	
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getScreenSize()
	{
		Display mDisplay = JCNativeJava.getGameActivity().getWindowManager().getDefaultDisplay();  
		int W = mDisplay.getWidth();  
		int H = mDisplay.getHeight();
		// Formats as width*height in pixels, e.g. 1280*720.
		String ret = String.valueOf(W) + "*" + String.valueOf(H);
		return ret;
	}
	
	public static String getNetType() 
	{
		return PhoneTools.getNetWorkType();
	}
	
	public static String getNetOperator() 
	{
		TelephonyManager iPhoneManager = (TelephonyManager) JCNativeJava.getGameActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator gives the MCC+MNC code; three known codes map to operator names, any
		// other non-empty code is returned unchanged, and an empty one becomes N/A.
		String  iNumeric = iPhoneManager.getSimOperator();
		if(iNumeric.length() > 0) 
		{  
			if (iNumeric.equals("46000") || iNumeric.equals("46002") || iNumeric.equals("46007"))	{  
				iNumeric = "China Mobile";   
			}  
			else if (iNumeric.equals("46001"))  
			{  
				iNumeric = "China Unicom";  
			}  
			else if (iNumeric.equals("46003"))  
			{  
				iNumeric = "China TeleCom";  
			}   
		}
		else
		{
			iNumeric = "N/A";
		}
		return iNumeric;
	}
	
	/**
	 * Turns a battery broadcast into a whole percentage, stores it for getBattery and pushes it to
	 * Lua.
	 */
	public static class BatteryReceiver extends BroadcastReceiver 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
	        	int level = intent.getIntExtra("level", 0);
	        	int scale = intent.getIntExtra("scale", 100);
	        	// Integer math: level 37 with scale 50 gives 37*100/50 = 74; missing extras
	        	// default to level 0 and scale 100, giving 0.
	        	mCurrentBattery = level * 100 / scale;
                dispatchBatteryEvent(mCurrentBattery);
	        }
	    }
	}
	
	/**
	 * -1 means no Lua battery listener; mCurrentBattery holds the last percent computed by
	 * BatteryReceiver and is 0 until the first broadcast.
	 */
	private static int mBatteryLua = -1;
	private static int mCurrentBattery = 0;
	public static void setBatteryLuaFunc(int luaFuncId)
	{
		mBatteryLua = luaFuncId;
	}
	
	public static int getBattery()
	{
		return mCurrentBattery;
	}
	
	/**
	 * Sends the percent as a decimal string, e.g. "74", to the registered Lua handler on the GL
	 * thread; skipped when none is set.
	 */
	static void dispatchBatteryEvent(final int percent)
	{
		if(mBatteryLua != -1)
		{
			JCNativeJava.getGameActivity().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					JCNativeCPP.callLuaFunctionWithString(mBatteryLua, "" + percent);
				}
			});
		}
	}
}
