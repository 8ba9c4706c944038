/*
 * Holds a user's profile, balance, push token and reminder settings, all as public Strings that
 * start out null.
 */
package com.gardedor.platform.bean;

public class UserBean extends Bean {
	private static final long serialVersionUID = 3452102953664724454L;
	
	public String avatar_file;
	public String money;
	public String uid;
	public String user_name;
	public String sex;
	public String mobile;
	public String identity_card;
	public String age;
	
	public String push_token;
	public String diagnosis;//就诊提醒
	public String hang_number;//挂号提醒
	public String phy_exam;//体检提醒
	
	public String can_registration;//是否可预约成功推   On off
	public String can_diagnosis;//是否需要就诊提醒   On off

	/**
	 * Explicit no-argument constructor. It sets nothing, so every field stays null until assigned.
	 */
	public UserBean() {
		super();
	}

	/**
	 * can_registration and can_diagnosis are left out of this output.
	 */
	@Override
	public String toString() {
		return "UserBean [avatar_file=" + avatar_file + ", money=" + money
				+ ", uid=" + uid + ", user_name=" + user_name + ", sex=" + sex
				+ ", mobile=" + mobile + ", identity_card=" + identity_card
				+ ", age=" + age + ", push_token=" + push_token
				+ ", diagnosis=" + diagnosis + ", hang_number=" + hang_number
				+ ", phy_exam=" + phy_exam + "]";
	}

	
	
	
}
