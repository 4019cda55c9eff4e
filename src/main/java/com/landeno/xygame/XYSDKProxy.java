/*
 * Connects a Cocos2d-x JavaScript game to the EGSDK account and payment SDK and passes results
 * back to script. The single instance comes from getInstance, and init must run before login,
 * binding or payment, because it stores the activity whose GL thread later runs the script
 * callbacks and the channel id sent with login results. Login and bind results arrive through SDK
 * callbacks in onLoginCallback and onBindCallback. Those methods build a JSON string and evaluate
 * Global.proxyManager functions on the GL thread. The remaining methods pass role data, purchases,
 * activity lifecycle events and logging calls straight through to the SDKs.
 */
package com.landeno.xygame;

import android.os.Bundle;
import android.util.Log;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.third.facebook.Fb;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class XYSDKProxy  {
	
	private static Class<?> mClass =null; 
	private static XYSDKProxy mInstace = null;
	
	/**
	 * Static and written only by init. Success results read it when calling the script-side
	 * loginCallback, so before init it is null.
	 */
	private static  String channelID  = null;
	
	/**
	 * Creates the instance on first call and loads this class by name into mClass. If that lookup
	 * fails, the stack trace is printed and the instance is still returned.
	 */
	public static XYSDKProxy getInstance(){
		if( null == mInstace ){
			mInstace = new XYSDKProxy();
			try{
				String fullName ="com.landeno.xygame.XYSDKProxy";
				mClass = Class.forName(fullName);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return mInstace;
	}
	
	
	public static String TAG = "Oujijun";
	/**
	 * Set to true at the start of init and never reset, so isInit() reports whether init has been
	 * entered.
	 */
	private Boolean  isInit  = false;
	private Cocos2dxActivity gameActivity = null;
	
	/**
	 * The activity and channel are stored before the SDK is initialised, because callbacks from
	 * the SDK use gameActivity to reach the GL thread.
	 */
	public void init( Cocos2dxActivity activity,String appId,String channelId,Bundle savedInstanceState){
		Log.d(TAG,"XYSDKProxy init successful, appId:"+appId+",channelId:"+channelId);
		isInit = true;
		gameActivity = activity;
		channelID = channelId;
		EGSDK.getInstance().init(this.gameActivity, appId, channelId, savedInstanceState);
		Log.d(TAG,"XYSDKProxy init complete");
	}
	
	public boolean isInit(){
		return isInit;
	}
	
    
    /**
     * 游戏登入
     */
    public void login() {
    	
    	Log.d(TAG,"XYSDKProxy Start Login");
        // Every login call registers a callback that sends each result to onLoginCallback before
        // the SDK login starts.
        EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
				onLoginCallback(code, userInfo);
				Log.d(TAG,"XYSDKProxy loginCallback code:"+code);
			}
		});
        // 调用SDK的登入接口
        EGSDK.getInstance().login();
        Log.d(TAG,"XYSDKProxy get callback");
    }
    
    public void onLoginCallback( int code,EGSDK.UserInfo userInfo){
        //登陆回调
        Log.d(TAG,"XYSDKProxy onLoginCallback enter");
		Log.d(TAG,"XYSDKPROXY userinfo account:"+userInfo.is_account_bound+", isbindmail:"+userInfo.is_email_bound);
		// The bound flags become 1 or 0 and are then quoted, so script receives "1" or "0" as
		// strings rather than numbers or booleans.
		int isBindAccount = userInfo.is_account_bound ? 1:0;
		int isBindMail = userInfo.is_email_bound ? 1:0;
		// The JSON is built by concatenation and is placed inside single quotes in the script
		// call. For example, uid 42, token abc and no bindings produce
		// {"uid":"42","token":"abc","isBindAccount":"0","isBindEmail":"0","bindTypeList":"..."}.
		String userJson = 	"{"+
		"\"uid\":\""+userInfo.cp_uid+"\""+","+
		"\"token\":\""+userInfo.cp_token+"\""+","+
		"\"isBindAccount\":\""+isBindAccount+"\""+","+
		"\"isBindEmail\":\""+isBindMail+"\""+","+
		"\"bindTypeList\":\""+userInfo.bound_type_list+"\""+
		"}";
		Log.d(TAG,"XYSDKProxy onLoginCallback[0]:"+code+"[1]:{\"code\":0}");
        // Code 0 is a successful login and is sent to loginCallback with the JSON and channel.
        // Codes 1 (cancel) and 2 (failure) are only logged. Code 3 calls logoutCallback(3), and
        // any other code is logged as an error.
        switch (code) {
			case 0:
				// Cocos2dxJavascriptJavaBridge.evalString has to run on the Cocos GL thread, and
				// SDK callbacks may arrive on a different thread.
				gameActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG,"XYSDKProxy onLoginCallback GLrun [0]:"+code+"[2]:"+channelID);
						Cocos2dxJavascriptJavaBridge.evalString("Global.proxyManager.loginCallback(" + code + ",'"+userJson+"','"+ channelID +"');");
						Log.d(TAG, "login callback end --> java to js");
					}
				});
				break;
			case 1:
                Log.d(TAG, "login cancel --> login callback end --> java to js");
                break;
			case 2:
                Log.d(TAG, "login failed --> login callback end --> java to js");
                break;
            case 3:
            	Log.d(TAG, "logout callback ");
                gameActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString("Global.proxyManager.logoutCallback(" +  code + ");");
						Log.d(TAG, "logout --> login callback end --> java to js");
					}
				});
				break;
			default:
                Log.d(TAG, "login error --- please check code ="+code);
                break;
        }
    }
    
    public void switchAccount() {
		Log.d(TAG, "XYSDKProxy switchAccount begin");
		EGSDK.getInstance().switchAccount();
		Log.d("TAG", "XYSDKProxy switchAccount over");
	}
    
    /**
     * Registers the same routing as login, so a result delivered through the login callback after
     * egLogout reaches onLoginCallback, where code 3 triggers the script logout callback.
     */
    public void logout(){
    	Log.d(TAG,"XYSDKProxy Logout enter");
    	 EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
 			@Override
 			public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
 				onLoginCallback(code, userInfo);
 				Log.d(TAG,"XYSDKProxy loginCallback code:"+code);
 			}
 		});
    	 
    	 EGSDK.getInstance().egLogout();
    	
    }
    
    public void openUCenter(){
    	Log.d(TAG,"XYSDKProxy openUCenter enter");
    	EGSDK.getInstance().openUCenter();
    }
    
    /**
     * Each of the four keys is required. A missing key makes getString throw JSONException, which
     * is rethrown as RuntimeException before anything reaches the SDK.
     */
    public void getPlayerInfo( JSONObject info ){
    	
    	Log.d(TAG,"XYSDKProxy getPlayerInfo enter, info:"+info);
    	String role_id,server_id,role_name,role_level;
    	try {
    		role_id = info.getString("role_id");
    		Log.d(TAG,"getPlayerInfo SDK role_id:"+role_id);	
    		role_level = info.getString("role_level");
    		Log.d(TAG,"getPlayerInfo SDK role_level:"+role_level);
    		server_id = info.getString("server_id");
    		Log.d(TAG,"getPlayerInfo SDK server_id:"+server_id);
    		role_name = info.getString("role_name");
    		Log.d(TAG,"getPlayerInfo SDK role_name:"+role_name);
    	} catch (JSONException e) {
    		e.printStackTrace();
            throw new RuntimeException(e);
    	}
    	
    	// A TreeMap keeps the four role keys in sorted order when they are handed to
    	// setRoleMessage.
    	TreeMap<String,String> map = new TreeMap<String, String>();
		//放入角色信息
		map.put("role_id",role_id );
		map.put("server_id", server_id);
		map.put("role_name", role_name);	
		map.put("role_level",role_level);
		EGSDK.getInstance().setRoleMessage(map);
		
		Log.d(TAG, "send treemap info: role_id=" + role_id + ","
				+ "server_id=" + server_id + ", role_name=" + role_name +",role_level="+role_level);
    }
    
    /**
     * Reads the order fields from the script-side JSON and starts an SDK payment whose result goes
     * to onPayCallback. Any missing required key aborts with a RuntimeException.
     */
    public void pay( JSONObject info ){
    	
    	Log.d(TAG,"XYSDKProxy pay enter, info:"+info);
    	String role_id,server_id,role_name,role_level,goods_id,goods_name,pay_description,pay_type;
    	try {
    		// Starts empty, so a pay_type other than "1" or "2" still goes ahead with an empty
    		// goods_type.
    		pay_type ="";
    		goods_id = info.getString("goods_id");
    		Log.d(TAG,"pay SDK goods_id:"+goods_id);
    		goods_name = info.getString("goods_name");
    		Log.d(TAG,"pay SDK goods_name:"+goods_name);    		
    		role_id = info.getString("role_id");
    		Log.d(TAG,"pay SDK role_id:"+role_id);	
    		role_level = info.getString("role_level");
    		Log.d(TAG,"pay SDK role_level:"+role_level);
    		server_id = info.getString("server_id");
    		Log.d(TAG,"pay SDK server_id:"+server_id);
    		pay_description = info.getString("pay_description");
    		Log.d(TAG,"pay SDK pay_description:"+pay_description);
    		
    		Log.d(TAG,"pay SDK pay_type = "+info.getString("pay_type"));
    		String type = info.getString("pay_type");
			// An empty pay_type string returns without calling the SDK. Otherwise, "1" maps to
			// inapp and "2" maps to subs.
			if (type!=null && type.length()!=0) {
				if (type.equals("1")) {
					pay_type ="inapp";
				} else if (type.equals("2")) {
					pay_type ="subs";
				}
				
				Log.d(TAG,"pay SDK pay_type:"+pay_type);
				
				
				role_name = info.getString("role_name");
				Log.d(TAG,"pay SDK role_name:"+role_name);
			} else {
				// 没有商品类型时不发起支付
				return;
			}
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        
        // 必要参数设置
		Map<String, String> payInfo = new HashMap<String, String>();
		payInfo.put("goods_id",goods_id ); //商品ID
		payInfo.put("goods_name",goods_name ); //商品名称
		payInfo.put("role_id", role_id); //角色ID
		payInfo.put("role_level", role_level); //角色等级
		payInfo.put("server_id",server_id); //角色所在服务器ID
		payInfo.put("pay_description", pay_description);// 本次订单的简短描述
		payInfo.put("goods_type", pay_type);// 商品类型：inapp(应用内购买)或subs(订阅)
		Log.d(TAG,"pay SDK put string finish");
		
		EGSDK.getInstance().pay(payInfo, new EGSDK.PayCallback() {
			@Override
			public void onPayResult(int code) {
				Log.d(TAG,"XYSDKProxy onPayResult code [0]:"+code);
				onPayCallback(code);
				Log.d(TAG,"XYSDKProxy onPayResult code [1]:"+code);
			}
		});	
    }
    
    /**
     * None of the branches evaluates script. Code 0 logs from the GL thread, while 1, 2 and any
     * other code log on the calling thread.
     */
    public void onPayCallback( int code ){
    	Log.d(TAG,"XYSDKProxy onPayCallback code [1]:"+code);
    	switch (code) {
			case 0:
				gameActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "pay callback end --> java to js");
					}
				});
				break;
			case 1:
                Log.d(TAG, "pay cancel --> pay callback end --> java to js");
                break;
			case 2:
                Log.d(TAG, "pay failed --> pay callback end --> java to js");
                break;
			default:
                Log.d(TAG, "pay error --- please check code ="+code);
                break;
        }
    }
    
    /**
     * The type string is passed unchanged to bindingUser, and the result is routed to
     * onBindCallback.
     */
    public void bindAccount( String type ){
    	Log.d(TAG,"XYSDKProxy bindAccount enter , type ="+type);
    	EGSDK.getInstance().bindingUser(type, new EGSDK.BindindCallback() {
			@Override
			public void onBindResult(int code, EGSDK.UserInfo userInfo) {
				Log.d(TAG,"XYSDKProxy onBindResult code [0]:"+code);
				onBindCallback(code, userInfo);
				Log.d(TAG,"XYSDKProxy onBindResult code [1]:"+code);
			}
		});
    }
    
    /**
     * A null userInfo leaves both flags at 0, and the script callback is skipped even on success.
     */
    public void onBindCallback( int code,EGSDK.UserInfo userInfo ){
    	Log.d(TAG,"XYSDKProxy onBindCallback code [1]:"+code);
    	
    	int isBindAccount=0;
    	int isBindMail = 0;
    	
    	if( userInfo != null ){
    		Log.d(TAG,"XYSDKProxy onBindCallback userInfo:"+userInfo.toString());
    		isBindAccount = userInfo.is_account_bound ? 1:0;
    		isBindMail = userInfo.is_email_bound ? 1:0;
		}
    	
    	
    	// Codes 0 and 4 both send bindCallback(code, json), built the same way as the login JSON.
    	// Code 1 does nothing, and every other code only logs.
    	switch (code) {
			case 0:
				if( userInfo != null ){
					String userJson = "{"+
									"\"uid\":\""+userInfo.cp_uid+"\""+","+
									"\"token\":\""+userInfo.cp_token+"\""+","+
									"\"isBindAccount\":\""+isBindAccount+"\""+","+
									"\"isBindEmail\":\""+isBindMail+"\""+","+
									"\"bindTypeList\":\""+userInfo.bound_type_list+"\""+
									"}";
					Log.d(TAG,"XYSDKProxy onBindCallback[0]:"+code);
					gameActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG,"XYSDKProxy onBindCallback GLrun [0]:"+code);
							Cocos2dxJavascriptJavaBridge.evalString("Global.proxyManager.bindCallback(" + code + ",'"+userJson+"');");
							Log.d(TAG, "bind account callback end --> java to js");
						}
					});
				}
				break;
			case 4:
				if( userInfo != null ){
					String userJson = "{"+
							"\"uid\":\""+userInfo.cp_uid+"\""+","+
							"\"token\":\""+userInfo.cp_token+"\""+","+
							"\"isBindAccount\":\""+isBindAccount+"\""+","+
							"\"isBindEmail\":\""+isBindMail+"\""+","+
							"\"bindTypeList\":\""+userInfo.bound_type_list+"\""+
							"}";
					Log.d(TAG,"XYSDKProxy onBindCallback[0]:"+code);
					gameActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG,"XYSDKProxy onBindCallback GLrun [0]:"+code);
							Cocos2dxJavascriptJavaBridge.evalString("Global.proxyManager.bindCallback(" + code + ",'"+userJson+"');");
							Log.d(TAG,"bind mail callback end --> java to js");
						}
					});
					
				}
				break;
			case 1:
				break;
			default:
				Log.d(TAG,"bind failed");
				break;
		}
    }
    
    /**
     * The host activity must call these forwarding methods from its own matching lifecycle
     * methods, or the SDK never sees those events.
     */
    public void onSaveInstanceState(Bundle savedInstanceState){
    	// 保存活动状态
		EGSDK.getInstance().onSaveInstanceState(savedInstanceState);
    }
    
    // 退出通知
	public void onDestroy() {
		// Forwards the destroy event to the SDK.
		EGSDK.getInstance().destroy();
	}

	// Activity停止时的方法回调
	public void onStop() {
		// 调用SDK的Stop事件
		EGSDK.getInstance().onStop();
	}

	// Activity启动时的方法回调
	public void onStart() {
		// 调用SDK的onstart事件
		EGSDK.getInstance().onStart();
	}

	// Activity恢复时的方法回调
	public void onResume() {
		// 调用SDK的onResume事件
		EGSDK.getInstance().onResume();
	}

	// Activity暂停时的方法回调
	public void onPause() {
		// 调用SDK的onpause事件
		EGSDK.getInstance().onPause();
	}
	
	
	/**
	 * Passes the amount and currency through unchanged and logs once the call returns.
	 */
	public void logPurchase(double money, String currency){
		Fb.getInstance().logPurchase(money, currency);
		Log.d(TAG,"java logPurchase successful");
	}
	
	/**
	 * Passes the level through and logs afterwards.
	 */
	public void loggerLevel( int level ){
		Fb.getInstance().loggerLevel(level);
		Log.d(TAG,"java loggerLevel successful");
	}
	
	public void loggerTutorial( ){
		Fb.getInstance().loggerTutorial();
		Log.d(TAG,"java loggerTutorial successful");
	}
	
	/**
	 * Passes the event name through and logs it after the call.
	 */
	public void logEvent( String event ){
		Fb.getInstance().logEvent(event);
		Log.d(TAG,"java logEvent successful, event = "+event);
	}	
}
