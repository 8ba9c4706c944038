/*
 * Wraps one private preferences file in which every value is a string under a fixed key. Callers
 * create an instance per use from any Context. getData and setData are the shared path behind all
 * the named accessors and also serve free-form cache keys.
 */
package com.gardedor.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存：登录信息、推送注册id和各页面的缓存数据，都在同一个 SharedPreferences 文件里。
 * 未保存的值读出为 ""。
 */
public class SPUtils {
	/**
	 * Renaming the file or any key constant orphans values already saved on devices.
	 */
	private static final String FILE_NAME = "gardedor";
	private static final String UID = "uid";
	private static final String TELEPHONE = "telephone";
	private static final String DIAGNOSIS = "can_diagnosis";
	private static final String HANG_NUMBER = "can_registration";
	private static final String PHY_EXAM = "phy_exam";
	private static final String JPUSH_REGISTER = "jpush_register";

	SharedPreferences mSp;

	public SPUtils(Context context) {
		mSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getUID() {
		return getData(UID);
	}

	public void setUID(String uid) {
		setData(UID, uid);
	}

	public void setTelephone(String phone) {
		setData(TELEPHONE, phone);
	}

	//是否可以陪诊
	public void setDiagnosis(String diagnosis) {
		setData(DIAGNOSIS, diagnosis);
	}

	//是否可以挂号
	public void setHang_Number(String hangNumber) {
		setData(HANG_NUMBER, hangNumber);
	}

	//是否可以体检
	public void setPhy_Exam(String phyExam) {
		setData(PHY_EXAM, phyExam);
	}

	public String getJPushRegister() {
		return getData(JPUSH_REGISTER);
	}

	public void setJPushRegister(String id) {
		setData(JPUSH_REGISTER, id);
	}

	public String getData(String key) {
		// Missing keys read as "", never null, so callers test for empty rather than null.
		return mSp.getString(key, "");
	}

	public void setData(String key, String value) {
		// commit writes synchronously, so the value is on disk when setData returns.
		mSp.edit().putString(key, value).commit();
	}

	/**
	 * 退出登录：清除 uid、手机号和三个资格标记，推送id和缓存数据保留。
	 */
	public void exit() {
		// One editor batches all the removals into a single write.
		mSp.edit().remove(UID).remove(TELEPHONE).remove(DIAGNOSIS).remove(HANG_NUMBER)
				.remove(PHY_EXAM).commit();
	}
}
