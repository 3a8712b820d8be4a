/*
 * Holds one user's identity and profile values, with toString producing JSON through Gson instead
 * of a hand-written summary. Getters and setters copy nothing and check nothing. loginType and
 * gender are ints that read 0 when never set, and 0 is also the value of LOGIN_ACCOUNT, so an
 * unset login type looks the same as that constant.
 */
package com.evrovan.haitao.pojo;

import com.google.gson.Gson;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private String unionid; // QQ的openId,微博返回的也是openId
	private String tel; // 手机号
	private String tiny_avatar; // 头像
	private String uid; // homeuid
	private String large_avatar; // 400X400头像
	private String uniqname; // 微博登录的用户名
	/**
	 * setLoginType accepts any int without comparing it to the LOGIN_ constants below, so a value
	 * such as 3 is stored as readily as 4.
	 */
	private int loginType; // 是普通账号登录还是第三方登录：普通登录（0）、QQ登录（1）、微博（2）

	/**
	 * No constants are defined for gender, so this class gives no meaning to its values beyond
	 * storing them.
	 */
	private int gender;

	public static final int LOGIN_ACCOUNT = 0;
	public static final int LOGIN_QQ = 1;
	public static final int LOGIN_WEIBO = 2;
	public static final int LOGIN_PHONE = 4;

	/** 微信登录的用户uid **/
	private String sgid;
	/** 普通账户的用户uid **/
	private String userid;
	private String mid_avatar;

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTiny_avatar() {
		return tiny_avatar;
	}

	public void setTiny_avatar(String tiny_avatar) {
		this.tiny_avatar = tiny_avatar;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLarge_avatar() {
		return large_avatar;
	}

	public void setLarge_avatar(String large_avatar) {
		this.large_avatar = large_avatar;
	}

	public String getUniqname() {
		return uniqname;
	}

	public void setUniqname(String uniqname) {
		this.uniqname = uniqname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getSgid() {
		return sgid;
	}

	public void setSgid(String sgid) {
		this.sgid = sgid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMid_avatar() {
		return mid_avatar;
	}

	public void setMid_avatar(String mid_avatar) {
		this.mid_avatar = mid_avatar;
	}

	@Override
	public String toString() {
		// A new Gson is built on every call, so toString keeps no state between calls.
		Gson gson = new Gson();
		// Gson writes each non-static, non-transient field under its Java name, e.g.
		// {"tel":"...","loginType":1}; by default fields holding null are left out and the static
		// LOGIN_ constants never appear.
		return gson.toJson(this);
	}
}
