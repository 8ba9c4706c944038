/*
 * Carries one appointment order's data: the hospital, department and doctor, the patient, the
 * timing, the price and several status codes. Every value except isEdit is a public String,
 * including the numeric codes. Checks against them therefore compare text, and a missing value is
 * null rather than a code.
 */
package com.gardedor.platform.bean;

public class OrderBean extends Bean {
	/**
	 * 预约信息
	 */
	private static final long serialVersionUID = 1L;
	public String id;//预存订单id
	public String hospital_id;//医院id
	public String department_id;//科室id
	public String hospital_name;//医院名字
	public String department_name;//预约科室
	public String doctor_id;//医生id
	public String doctor_name;//医生名字
	
	public String family_id;//就诊人id
	public String family_name;//就诊人名字
	public String total_amount;//预约金额
	public String diagnosis_time;//就诊时间
	public String appointment_time;//预约时间
	/**
	 * day_time and daytime are separate keys that differ only by the underscore. Both are stored
	 * and printed.
	 */
	public String day_time;//预约时间（格式化后的，可用于显示）
	public String daytime;//加号预约格式化时间
	public String c_on;//预约状态
	public String end_on;//预约状态
	
	public String avatar_file;//医生头像
	public String user_name;//医生名字
	public String hospital_pic;//医院图片
	public String is_can;//是否能预约
	public String is_can_text;//是否可预约状态
	public String starttime;//开始时间
	public String endtime;//结束时间
	public String job_name;//医生职位
	public String can_time;//可选日期
	
	public String uid;//医生id
	public String order_id;//订单id
	/**
	 * Held as text, so compare with "0".equals(status). That comparison is also false when the
	 * value is null.
	 */
	public String status;// 0：待就诊，1完成状态，2：取消预约 3：退款状态    4：过期 
	public String grab_order_no;//抢单状态（单号）
	public String is_apply;//申请取消状态（0为默认状态未申请，1为申请中，2为申请成功，3为申请失败）
	/**
	 * Like status, this code is a String, and its numbering is independent of status.
	 */
	public String pay_status;//支付状态 0 ：待支付 1：已支付（不能操作）2 取消（已退款不能操作） 3：退款中 4：已退款 5：就诊完成
	public String pic;//消息类型图片
	public String status_text;//消息类型说明
	public String apply_text;//取消申请说明
	public String pay_text;//订单状态
	
	public String appointment_type;//预约类型 0 ：正常号源 1：优诊通道
	public String price;//预约价格
	public String num;//人气值
	public String is_use;//是否启用 0：有效  1：无效(已预约)
	public String type;//预约方式 0 正常预约 1 抢号 2：加号
	public String ctime;//预存订单生成时间 
	public String subscribe_id;
	public String appointment_time_start;//预约开始时间
	public String start_noon;//预约时间段
	public String end_noon;//预约时间段
	public String identity_card;//就诊人身份证号码
	public String time;
	
	
	/**
	 * This is the only field that is not a String and has no server comment. Each new instance
	 * starts with false.
	 */
	public boolean isEdit=false;


	/**
	 * Prints every field in declaration order, except that isEdit comes first.
	 */
	@Override
	public String toString() {
		return "OrderBean [isEdit=" + isEdit + ", id=" + id + ", hospital_id="
				+ hospital_id + ", department_id=" + department_id
				+ ", hospital_name=" + hospital_name + ", department_name="
				+ department_name + ", doctor_id=" + doctor_id
				+ ", doctor_name=" + doctor_name + ", family_id=" + family_id
				+ ", family_name=" + family_name + ", total_amount="
				+ total_amount + ", diagnosis_time=" + diagnosis_time
				+ ", appointment_time=" + appointment_time + ", day_time="
				+ day_time + ", daytime=" + daytime + ", c_on=" + c_on
				+ ", end_on=" + end_on + ", avatar_file=" + avatar_file
				+ ", user_name=" + user_name + ", hospital_pic=" + hospital_pic
				+ ", is_can=" + is_can + ", is_can_text=" + is_can_text
				+ ", starttime=" + starttime + ", endtime=" + endtime
				+ ", job_name=" + job_name + ", can_time=" + can_time
				+ ", uid=" + uid + ", order_id=" + order_id + ", status="
				+ status + ", grab_order_no=" + grab_order_no + ", is_apply="
				+ is_apply + ", pay_status=" + pay_status + ", pic=" + pic
				+ ", status_text=" + status_text + ", apply_text=" + apply_text
				+ ", pay_text=" + pay_text + ", appointment_type="
				+ appointment_type + ", price=" + price + ", num=" + num
				+ ", is_use=" + is_use + ", type=" + type + ", ctime=" + ctime
				+ ", subscribe_id=" + subscribe_id + ", appointment_time_start="
				+ appointment_time_start + ", start_noon=" + start_noon
				+ ", end_noon=" + end_noon + ", identity_card=" + identity_card
				+ ", time=" + time + "]";
	}
	
	
	
}
