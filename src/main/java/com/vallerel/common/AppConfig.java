/*
 * Keeps one process-wide instance that sets up the chat UI library on first use and stores app
 * settings in a properties file in the app's private storage. On its first call getAppConfig
 * creates the instance, initialises EaseUI with the chat options and registers a profile provider
 * that looks users up in local LitePal tables. Each setter reads the whole file, changes one part
 * and writes it all back. Each getter reloads the file, so stored values survive restarts.
 */
package com.vallerel.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.Model.ContactOthersDeviceListSqlite;
import com.vallerel.Model.ContactUserListSqlite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

import org.litepal.crud.DataSupport;

public class  AppConfig {
	/**
	 * Used as both the getDir directory name and the file name inside that directory.
	 */
	private static final String APP_CONFIG = "config";
    public final static String CURRENTUSER = "CurrentUser";
    public final static String SN = "Sn";
    public final static String ISFIRST = "ISFIRST";
	public final static String CONF_SECRET = "conf_secret";
    public final static String CONF_PHONE = "conf_phone";
    public final static int SIGN_DISTANCE = 150;
	private static  AppConfig appConfig;
	private Context mContext;
	public static EaseUI easeUI;
	public static final String APP_KEY="YOUR_APP_KEY";
	public static final String LOGIN_REMBER="login_rember";
	/**
	 * Not synchronised. Only the first caller's context is kept, and later calls ignore theirs;
	 * BaseAppCompatActivity passes the Application here.
	 */
	public static AppConfig getAppConfig(Context context) {
		if(appConfig==null){
			appConfig=new AppConfig();
			appConfig.mContext=context;
			EMOptions options = appConfig.initChatOptions();
			// The result of init decides whether easeUI is set at all; after a failure it stays
			// null.
			boolean success = EaseUI.getInstance().init(context, options);
			    if (success) {
					easeUI = EaseUI.getInstance();
				}
			setEaseUIProviders();
		}
		return appConfig;
	}
	public static void setEaseUIProviders() {
		// easeUI is null when init failed, and there is nothing to set the provider on.
		if (easeUI == null) {
			return;
		}
		easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
			@Override
			public EaseUser getUser(String username) {
				return getUserInfo(username);
			}
		});
	}

	/**
		 * get EaseUser according username
		 */
	private static EaseUser getUserInfo(String username){
		EaseUser user=null;
		try{
				   user = new EaseUser(username);
				List<ContactOthersDeviceListSqlite> Mylist = DataSupport.where("Number = ?", username).find(ContactOthersDeviceListSqlite.class);
				List<ContactUserListSqlite> Userlist = DataSupport.where("Account= ?", username).find(ContactUserListSqlite.class);
				List<ContactDeviceListSqlite> Devicelist = DataSupport.where("Number = ?", username).find(ContactDeviceListSqlite.class);
				// Only the first row of one table is used, in this priority: user table, then own
				// device table, then others' device table. With no match the EaseUser carries just
				// the username.
				if(Userlist.size()>0){
						user.setAvatar(Userlist.get(0).getImage());
						user.setNickname(Userlist.get(0).getName());
						}
				else if(Devicelist.size()>0){
						user.setAvatar(Devicelist.get(0).getCover());
						user.setNickname(Devicelist.get(0).getName());
				}
				else if(Mylist.size()>0){
					user.setAvatar(Mylist.get(0).getCover());
					user.setNickname(Mylist.get(0).getName());
				}

		}catch (NullPointerException ex){
			// A NullPointerException during the lookup is turned into a null user instead of
			// propagating.
			user=null;
		}
			return user;
			}
	public EMOptions initChatOptions(){
		EMOptions options = new EMOptions();
		// Invitations are not accepted automatically; each one needs an explicit accept.
		options.setAcceptInvitationAlways(false);
		options.setRequireAck(true);//设置已读回执
		options.setRequireDeliveryAck(false);//设置收到回执

		options.setGCMNumber("YOUR_GCM_SENDER_ID");
		// 设置MiPush AppId和AppKey
		options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		// 设置华为AppId
		options.setHuaweiPushAppId("YOUR_HUAWEI_APP_ID");

		return options;
	}






	public static SharedPreferences getSharedPreferences(Context context) {
		// Separate from the properties file: these are the context's default shared preferences.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String get(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}

	/**
	 * Any read failure, including a missing file on first run, is swallowed and an empty
	 * Properties is returned. If the stream never opened, the close call throws inside the inner
	 * try, and that is swallowed too.
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * Overwrites the whole file with p. Write errors are only printed, so callers are never told
	 * that a save failed.
	 */
	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	public void set(Properties ps) {
		// Read, merge, write: keys in ps replace existing ones and all other keys are kept.
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * Keys that are not present are ignored. The file is rewritten even when nothing was removed.
	 */
	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}
		// Secret
	public  String getSecret() {
		// These accessors go through the static appConfig rather than this, so getAppConfig must
		// have run first.
		return appConfig.get(CONF_SECRET);
	}
	public   void setSecret(String secret ) {
		  appConfig.set(CONF_SECRET,secret);
	}
		// PHONE
	public  String getPhone() {
		return appConfig.get(CONF_PHONE);
	}
	public   void setPhone(String Phone ) {
		appConfig.set(CONF_PHONE,Phone);
	}


		/*当前USER信息*/
		public  String getCurrentUser() {
			return appConfig.get(CURRENTUSER);
		}
		/**
		 * The string is stored as given under CURRENTUSER, with no parsing or checking.
		 */
		public  void setCurrentUser(String UserJson ) {
			appConfig.set(CURRENTUSER,UserJson);
		}
		/*Sn名称 */
		public  String getSnName() {
			return appConfig.get(SN);
		}

		public  void setSnName(String sn ) {
			appConfig.set(SN,sn);
		}
		/*是否是第一次进入 */
	public  String getIsFirst() {
		return appConfig.get(ISFIRST);
	}
	public   void setIsFirst(String IsFirst ) {
		appConfig.set(ISFIRST,IsFirst);
	}
}
