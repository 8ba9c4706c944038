/*
 * Visit-date picker: the user pages a CalendarView month by month, taps one day and picks morning
 * or afternoon. The title bar's confirm button then returns both to the caller. Confirming needs a
 * day and a half-day, and the day must be after today. Dates are kept as yyyy-MM-dd strings, which
 * isOk compares by splitting on "-". The date and noon label go back under DATE_DATE and
 * DATE_NOON, with MeOrderPostActivity.END_TIME_RESULT_CODE set only when the DATE_TAG extra is
 * "1".
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gardedor.platform.R;
import com.gardedor.platform.customview.CalendarView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @Description: 日历
 */
@SuppressLint("SimpleDateFormat")
public class CalendarActivity extends BaseActivity {

	/**
	 * Extra keys for the intent returned on confirm.
	 */
	public static final String DATE_DATE = "CalendarActivity_date";
	public static final String DATE_NOON = "CalendarActivity_noon";
	/**
	 * Key of the extra read from the starting intent; its value "1" selects the result code set on
	 * confirm.
	 */
	public static final String DATE_TAG = "date_date";
	private CalendarView calendar;
	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	private SimpleDateFormat format;
	/**
	 * Chosen day as yyyy-MM-dd; null until a day is tapped.
	 */
	private String date = null;
	String noonString = null;

	Activity activity;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		initTitle();

		getMorningOrAfter();

		format = new SimpleDateFormat("yyyy-MM-dd");

		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false); // 单选
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		try {
			// This local shadows the field date, so the field stays null; the parsed day only
			// becomes the calendar's starting data.
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date); //初始化时间列表
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Default label until the radio group reports a change, so the noon check in isChosen does
		// not fail. The radio buttons' own text replaces it.
		noonString = "上午";
		// The calendar's year-month string is split on "-", with the first part shown as the year
		// and the second as the month.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

		// 上一月
		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clickLeftMonth moves the view and returns the new year-month string in the same
				// form, so the header is rebuilt the same way.
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		// 下一月
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});

		// 日历监听回调函数
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				// date stays null until a day is tapped, and isChosen blocks confirming before
				// that.
				date = format.format(downDate);
			}
		});
	}

	/**
	 * 获取上午或者下午
	 */
	private void getMorningOrAfter() {
		RadioGroup rg = (RadioGroup) findViewById(R.id.morning_after);
		final RadioButton morning = (RadioButton) findViewById(R.id.morning);
		final RadioButton afternoon = (RadioButton) findViewById(R.id.afternoon);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.morning) {
					noonString = morning.getText().toString();
				} else if (checkedId == R.id.afternoon) {
					noonString = afternoon.getText().toString();
				}
			}
		});
	}
	
	/**
	 * Compares year, then month, then day as integers, so only days strictly after today pass.
	 * Example: with the same year and month, a selected day 10 against today 9 gives true, and
	 * selecting today gives false. Both strings need three numeric parts separated by "-", or
	 * parseInt throws.
	 */
	private boolean isOk(String currTime, String selectTime) {
		boolean flg = false;
		int currYear = Integer.parseInt(currTime.split("-")[0]);
		int currMonth = Integer.parseInt(currTime.split("-")[1]);
		int currDay = Integer.parseInt(currTime.split("-")[2]);
        
		int selectYear = Integer.parseInt(selectTime.split("-")[0]);
		int selectMonth = Integer.parseInt(selectTime.split("-")[1]);
		int selectDay = Integer.parseInt(selectTime.split("-")[2]);

		// 按年、月、日依次比较，只接受今天以后的日期
		if (selectYear > currYear
				|| (selectYear == currYear && (selectMonth > currMonth
						|| (selectMonth == currMonth && selectDay > currDay)))) {
			flg = true;
		}
		return flg;
	}

	private void initTitle() {
		
		// Read once here and captured by the confirm listener.
		final String tag = getIntent().getStringExtra(DATE_TAG);
		
		TextView back = (TextView) findViewById(R.id.title_bar_right);
		back.setText("确定");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChosen()) {
					if (isOk(getCurrTime(), date)) {
						Intent i = new Intent();
						i.putExtra(DATE_DATE, date);
						i.putExtra(DATE_NOON, noonString);
						if ("1".equals(tag)) {
							// With any other tag no result is set, so the caller gets the default
							// canceled result without the extras.
							CalendarActivity.this.setResult(MeOrderPostActivity.END_TIME_RESULT_CODE, i);
						}
						CalendarActivity.this.finish();
						// The application context is used because this activity is already
						// finishing.
						Toast.makeText(getApplicationContext(), date + " "
								+ noonString, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(CalendarActivity.this, "请选择今天以后的日期", Toast.LENGTH_LONG).
							show();
					}
				} 
			}
		});
		TextView title = (TextView) findViewById(R.id.title_bar_middle);
		title.setText("就诊时间");
	}

	/**
	 * 判断是否选择时间日期。
	 */
	private boolean isChosen() {
		boolean flg = false;
		if (noonString == null) {
			Toast.makeText(this, "请选择上午或者下午", Toast.LENGTH_LONG).show();
		}else if (date == null) {
			Toast.makeText(this, "请选择日期", Toast.LENGTH_LONG).show();
		}else {
			flg = true;
		}
		return flg;
	}
	
	private String getCurrTime() {
		// Same pattern as format, so isOk splits both strings the same way.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
		return sDateFormat.format(new Date());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CalendarActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CalendarActivity");
		MobclickAgent.onPause(this);
	}
}
