/*
 * Holds a doctor's profile together with appointment and patient details as public String fields,
 * plus a list of skill tags. DoctorListPresenter fills a list of these with Gson, so each field is
 * read from the JSON key of the same name. Fields left out of the response stay null. Several
 * values appear under two keys, for example starttime and start_time, or doctor_id and uid, and
 * each is kept separately.
 */
package com.gardedor.platform.bean;

import java.io.Serializable;
import java.util.List;

public class DoctorBean extends Bean {

	private static final long serialVersionUID = -1463286201611629035L;
	public String doctor_name;	//医生姓名
	public String hospital_name;//医院名称
	public String department_name;//科室名称
	public String hospital_id;//医院id
	public String department_id;//科室id
	public String job_id;//职位id
	public String pic;//医院图片
	public String job_name;//职位
	public String doctor_id;//医生id
	public String total_amount;//价格
	public String appointment_time;//预约时间
	public String time;//预约时间
	public String type;//预约类型
	public String starttime;//上午开始时间
	public String start_time;//下午开始时间
	public String endtime;//上午结束时间
	public String end_time;//下午结束时间
	public String uid;//医生id
	public String avatar_file;//医生头像
	public String user_name;//医生名字
	public String doctor_year;//入行年限
	public String rec_index;//推荐指数
	/**
	 * Filled from a JSON array of objects carrying tag_id and tag_name. It stays null when the key
	 * is absent, so check for null before iterating.
	 */
	public List<TagInfo> list;//擅长标签
	
	//跟家庭有关系的
	public String family_id;
	public String family_name;//就诊人名字
	public String is_can;//是否可预约
	public String is_can_text;//状态信息
	public String c_on;//预约状态
	public String end_on;//预约状态
	public String can_time;//可选预约日期
	public String diagnosis_time;//就诊时间
	public String day_time;//加号预约格式化时间
	public String hospital_pic;//医院图片
	
	
	public String id;//医生信息id
	
	
	/**
	 * This is a non-static inner class, so each instance belongs to an enclosing DoctorBean
	 * instance.
	 */
	public class TagInfo implements Serializable{
		public String tag_id;//标签id
		public String tag_name;//标签名称

		@Override
		public String toString() {
			return "TagInfo [tag_id=" + tag_id + ", tag_name=" + tag_name + "]";
		}
		
	}


	/**
	 * Prints the profile, timing and tag fields only. The family-related fields and id are left
	 * out.
	 */
	@Override
	public String toString() {
		return "DoctorBean [doctor_name=" + doctor_name + ", hospital_name="
				+ hospital_name + ", department_name=" + department_name
				+ ", hospital_id=" + hospital_id + ", department_id="
				+ department_id + ", job_id=" + job_id + ", pic=" + pic
				+ ", job_name=" + job_name + ", doctor_id=" + doctor_id
				+ ", total_amount=" + total_amount + ", appointment_time="
				+ appointment_time + ", time=" + time + ", type=" + type
				+ ", starttime=" + starttime + ", start_time=" + start_time
				+ ", endtime=" + endtime + ", end_time=" + end_time + ", uid="
				+ uid + ", avatar_file=" + avatar_file + ", user_name="
				+ user_name + ", doctor_year=" + doctor_year + ", rec_index="
				+ rec_index + ", list=" + list + "]";
	}
	


}
