/*
 * Holds the app's settings in memory and mirrors each one into the key-value store named by
 * SHAREPREFERENCE_SM_SETTING through AppEnvUtil. The constructor reads every key in one getValues
 * call and turns each string into a field. When a value is empty or not all digits, it falls back
 * to a default. Each setter assigns its field and then writes that one key back as a string, so a
 * change is saved at once. Loading goes through setAutoUpdate, setImageShow and setNetworkType, so
 * building an instance also writes those three resolved values back to the store.
 */
package com.galbedex.base.dao.entity;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.comment.util.AppEnvUtil;

import java.util.Map;

/**
 * 系统设置
 */
public class SmSystemSetting {
    /**
     * Read from SETTING_IMAGE_SHOW; it defaults to 1 when the stored text is missing or not all
     * digits.
     */
    private int imageShow;
    /**软件更新设置*/
    private boolean isAutoUpdate;
    /**
     * Read from SETTING_NET; it defaults to 0 when the text is missing or not all digits.
     */
    private int networkType;
    
    /**
     * setIsFloat saves this as 1 or 0; isFloat() reports true only for 1, so any other loaded
     * digit string counts as off.
     */
    private int isFloat;
    
    /**
     * Read from SETTING_FLOAT_WHERE, and 0 when missing; it is stored and returned as given, with
     * no range check.
     */
    private int where2ShowFloatView;
    
    /**
     * Kept as 1 or 0 under SETTING_WINDOW_PERMISSION; getIsWindow is true only for 1.
     */
    private int isWindow;
    /**
     * Name of the store that every key in this class is read from and written to.
     */
    public static final String SHAREPREFERENCE_SM_SETTING = "sm_update";
    /****
     * 软件更新的键
     */
    public static final String SETTING_UPDATE_NOTICE = "update_notice";
    
    public static final String SETTING_IMAGE_SHOW = "image_show";
    
    /**VIP*/
    public static final String SETTING_VIP = "migu_vip";
    public static final String SETTING_VIP_TIME = "migu_vip_time";
    /****
     * 网络连接设置的键
     */
    public static final String SETTING_NET = "net_local";
    
    public static final String SETTING_FLOAT = "window_float";
    
    public static final String SETTING_WINDOW_PERMISSION ="window_permission";
    
    public static final String SETTING_FLOAT_WHERE = "window_float_where";
    /**
     * Loaded from SETTING_VIP and SETTING_VIP_TIME, and 0 when absent; unlike the first three
     * settings, loading these does not write them back.
     */
    private int vip;
    private long vip_time;
    
    /**
     * Each new instance rereads the store, so it sees values written by earlier instances,
     * including defaults they wrote while loading.
     */
    public SmSystemSetting(){
        getDataFromSp();
    }
    /**
     * 从SharedPreferences中读取设置
     */
    private void getDataFromSp() {
        // All nine keys are fetched together; reading with get yields null for any key the map
        // lacks, and TextUtils.isEmpty treats null like an empty string.
        Map<String, String> values = AppEnvUtil
                .getValues(SmApplication.getInstance(),
                        SHAREPREFERENCE_SM_SETTING, SETTING_UPDATE_NOTICE,
                        SETTING_IMAGE_SHOW, SETTING_NET, SETTING_VIP,
                        SETTING_VIP_TIME, SETTING_FLOAT,SETTING_WINDOW_PERMISSION,SETTING_FLOAT_WHERE);
        
      String AutoUpdate = values.get(SETTING_UPDATE_NOTICE);
      // Empty means the value was never stored, so auto update defaults to on; otherwise
      // Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" load as false.
      if(TextUtils.isEmpty(AutoUpdate)){
    	  setAutoUpdate(true);
      }else{
    	  setAutoUpdate(Boolean.valueOf(AutoUpdate));
      }
      
      String image = values.get(SETTING_IMAGE_SHOW);
      if(TextUtils.isEmpty(image)){
    	  setImageShow(1);
      }else{
    	  // isDigitsOnly rejects a sign, so "-1" falls back to 1 just as "abc" does.
    	  if(TextUtils.isDigitsOnly(image)){
    		  setImageShow(Integer.valueOf(image));
    	  }else{
    		  setImageShow(1);
    	  }
      }
      
      String localNet = values.get(SETTING_NET);
      if(TextUtils.isEmpty(localNet)){
    	  setNetworkType(0);
      }else{
    	  if(TextUtils.isDigitsOnly(localNet)){
    		  setNetworkType(Integer.valueOf(localNet));
    	  }else{
    		  setNetworkType(0);
    	  }
    	 
      }
      
      // Missing and non-digit values both give 0 here; the value is set directly on the field, so
      // nothing is written back.
      String vipStr = values.get(SETTING_VIP);
      if(!TextUtils.isEmpty(vipStr) && TextUtils.isDigitsOnly(vipStr)){
    	  vip = Integer.valueOf(vipStr);
      }else{
    	  vip = 0;
      }
      
      String vipTimeStr = values.get(SETTING_VIP_TIME);
      if(!TextUtils.isEmpty(vipTimeStr) && TextUtils.isDigitsOnly(vipTimeStr)){
    	  vip_time = Long.valueOf(vipTimeStr);
      }else{
    	  vip_time = 0;
      }

      String floatStr = values.get(SETTING_FLOAT);
      com.orhanobut.logger.Logger.d("悬浮窗设置：" + floatStr);
      // A stored digit string wins; otherwise the default depends on the current user: 1 when
      // getUserSystem() is non-null and its appraiseType is anything but 1, else 0. For example,
      // appraiseType 2 gives 1, and no user system gives 0.
      if(!TextUtils.isEmpty(floatStr) && TextUtils.isDigitsOnly(floatStr)){
    	  isFloat = Integer.valueOf(floatStr);
      }
      else if(UserSessionManager.getInstance().getUserSystem() != null
            		&& UserSessionManager.getInstance().getUserSystem().getAppraiseType() != 1){
    	  isFloat = 1;
      }
      else{
    	  isFloat = 0;
      }
      String window = values.get(SETTING_WINDOW_PERMISSION);
      com.orhanobut.logger.Logger.d("悬浮窗授权：" + window);
      if(!TextUtils.isEmpty(window) && TextUtils.isDigitsOnly(window)){
    	  isWindow = Integer.valueOf(window);
      }else{
    	  isWindow = 0;
      }
      String floatWhere = values.get(SETTING_FLOAT_WHERE);
      if(!TextUtils.isEmpty(floatWhere) && TextUtils.isDigitsOnly(floatWhere)){
        where2ShowFloatView = Integer.valueOf(floatWhere);
      }else{
        where2ShowFloatView = 0;
      }
    }

    public int getImageShow() {
		return imageShow;
	}

	/**
	 * Each setter follows the same steps: assign the field, build a one-entry map with only this
	 * key, and pass it to putValues.
	 */
	public void setImageShow(int imageShow) {
		this.imageShow = imageShow;
		Map<String, String> value = new ArrayMap<String, String>();
        value.put(SETTING_IMAGE_SHOW, String.valueOf(imageShow));
        AppEnvUtil.putValues(SmApplication.getInstance(),
                SHAREPREFERENCE_SM_SETTING, value);
	}
    
    public boolean isAutoUpdate() {
		return isAutoUpdate;
	}

	/**
	 * Saved as the text "true" or "false", which the loader reads back with Boolean.valueOf.
	 */
	public void setAutoUpdate(boolean isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
		Map<String, String> value = new ArrayMap<String, String>();
        value.put(SETTING_UPDATE_NOTICE, String.valueOf(isAutoUpdate));
        AppEnvUtil.putValues(SmApplication.getInstance(),
                SHAREPREFERENCE_SM_SETTING, value);
	}

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
        Map<String, String> value = new ArrayMap<String, String>();
        value.put(SETTING_NET, String.valueOf(networkType));
        AppEnvUtil.putValues(SmApplication.getInstance(),
                SHAREPREFERENCE_SM_SETTING, value);
    }
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
		Map<String, String> value = new ArrayMap<String, String>();
		value.put(SETTING_VIP, String.valueOf(vip));
		AppEnvUtil.putValues(SmApplication.getInstance(),
				SHAREPREFERENCE_SM_SETTING, value);
	}
	public long getVip_time() {
		return vip_time;
	}
	public void setVip_time(long vip_time) {
		this.vip_time = vip_time;
		Map<String, String> value = new ArrayMap<String, String>();
		value.put(SETTING_VIP_TIME, String.valueOf(vip_time));
		AppEnvUtil.putValues(SmApplication.getInstance(),
				SHAREPREFERENCE_SM_SETTING, value);
	}
	
	/**
	 * Converts the flag to 1 or 0 before saving, so the stored text is "1" or "0".
	 */
	public void setIsFloat(boolean isF){
		if(isF){
			this.isFloat = 1;
		}
		else{
			this.isFloat = 0;
		}
		Map<String, String> value = new ArrayMap<String, String>();
		value.put(SETTING_FLOAT, String.valueOf(isFloat));
		AppEnvUtil.putValues(SmApplication.getInstance(),
				SHAREPREFERENCE_SM_SETTING, value);
	}

    /**
     * Writes an empty string under SETTING_FLOAT but leaves the isFloat field as it is; the next
     * instance sees the empty value and recomputes the user-based default.
     */
    public void resetFloat() {
        Map<String, String> value = new ArrayMap<String, String>();
        value.put(SETTING_FLOAT, "");
        AppEnvUtil.putValues(SmApplication.getInstance(),
                SHAREPREFERENCE_SM_SETTING, value);
    }
	
	public boolean isFloat(){
		return isFloat == 1;
	}
	public boolean getIsWindow() {
		return isWindow == 1;
	}
	/**
	 * Saves this.isWindow, the converted 1 or 0, not the boolean parameter that shares its name.
	 */
	public void setIsWindow(boolean isWindow) {
		if(isWindow){
			this.isWindow = 1;
		}else{
			this.isWindow = 0;
		}
		Map<String, String> value = new ArrayMap<String, String>();
        value.put(SETTING_WINDOW_PERMISSION, String.valueOf(this.isWindow));
        AppEnvUtil.putValues(SmApplication.getInstance(),
        		SHAREPREFERENCE_SM_SETTING, value);
	}
    public int getWhere2ShowFloatView() {
      return where2ShowFloatView;
    }
    /**
     * The int is saved as decimal text; on the next load it is accepted only without a minus sign,
     * so -2 comes back as 0.
     */
    public void setWhere2ShowFloatView(int val) {
      this.where2ShowFloatView = val;
      Map<String, String> value = new ArrayMap<String, String>();
      value.put(SETTING_FLOAT_WHERE, String.valueOf(where2ShowFloatView));
      AppEnvUtil.putValues(SmApplication.getInstance(),
              SHAREPREFERENCE_SM_SETTING, value);
    }
}
