/*
 * Draws a month grid and turns taps into date selections. mMonth, kept at the 1st at midnight,
 * drives fillCells, which rebuilds the 42 cell dates. Every month change must call fillCells and
 * then invalidate, so that drawing and touch lookup see the same cells. onDraw and onTouchEvent
 * share one layout of 7 equal columns and 7 equal rows, with row 0 holding the weekday names.
 * Selection state lives in mSelectedStartDate and mSelectedEndDate: onDayClick writes it and
 * isSelected reads it while drawing. mMinMonth, once set, only limits backward paging.
 */
package com.gardedor.platform.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历：一个月的日期表格。第一行是星期（周日开头），下面 6 行共 42 格，不属于本月的日期灰色显示、
 * 不能点。打开时显示当前月份，点击本月某天回调 OnItemClickListener。
 */
@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_SELECT = 0xff24d7b2;

	/** 显示中的月份（该月 1 日 0 点） */
	private Calendar mMonth = Calendar.getInstance();
	/** 能翻到的最早月份，setCalendarData 设置 */
	private Calendar mMinMonth;
	/** 表格里的 42 个日期（都是 0 点） */
	private final Date[] mCells = new Date[42];
	// Scratch calendar reused by isInMonth and onDraw to read fields of a cell date without
	// allocating. Its fields are only meaningful right after setTime.
	private final Calendar mTmp = Calendar.getInstance();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM");

	/** true 多选（两次点击选一段日期），false 单选 */
	private boolean mSelectMore;
	private Date mSelectedStartDate, mSelectedEndDate;
	private OnItemClickListener mOnItemClickListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The time fields are cleared first because cell dates derive from mMonth. They must equal
		// today's midnight exactly for the today highlight in onDraw.
		toDayStart(mMonth);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mPaint.setTextAlign(Paint.Align.CENTER);
		fillCells();
	}

	public interface OnItemClickListener {
		/** 单选时开始、结束日期都是 downDate；多选时第二次点击前 selectedEndDate 为 null */
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setSelectMore(boolean selectMore) {
		mSelectMore = selectMore;
	}

	/**
	 * 设置日期范围的起点：向前翻月最早翻到 date 所在的月份。
	 */
	public void setCalendarData(Date date) {
		// A fresh Calendar is built on each call, so a later call replaces the limit rather than
		// narrowing it.
		mMinMonth = Calendar.getInstance();
		mMinMonth.setTime(date);
		toDayStart(mMinMonth);
		mMinMonth.set(Calendar.DAY_OF_MONTH, 1);
		// If the shown month lies before the new minimum, the view jumps forward to the minimum
		// month. Otherwise the current month is kept.
		if (mMonth.before(mMinMonth)) {
			mMonth = (Calendar) mMinMonth.clone();
			fillCells();
			invalidate();
		}
	}

	/** 显示中的年月，yyyy-MM */
	public String getYearAndmonth() {
		return mFormat.format(mMonth.getTime());
	}

	/** 上一月，返回翻后的 yyyy-MM */
	public String clickLeftMonth() {
		// Stepping back is allowed only while the shown month is strictly after the minimum, so at
		// the minimum the call returns the unchanged month string. With no minimum set, paging
		// back is unbounded.
		if (mMinMonth == null || mMonth.after(mMinMonth)) {
			addMonth(-1);
		}
		return getYearAndmonth();
	}

	/** 下一月，返回翻后的 yyyy-MM */
	public String clickRightMonth() {
		addMonth(1);
		return getYearAndmonth();
	}

	private void addMonth(int n) {
		mMonth.add(Calendar.MONTH, n);
		fillCells();
		invalidate();
	}

	private static void toDayStart(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** 从本月 1 日所在那一周的周日起，依次填 42 天 */
	private void fillCells() {
		Calendar c = (Calendar) mMonth.clone();
		// Step back to the Sunday on or before the 1st. Calendar.SUNDAY is 1, so a Wednesday 1st
		// (DAY_OF_WEEK 4) adds -3, and a Sunday 1st adds 0, making the 1st the first cell. Six
		// weeks fit any month: at most 6 leading days plus 31 days is 37 cells.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < mCells.length; i++) {
			mCells[i] = c.getTime();
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	// Only the month field is compared. The 42 cells cannot reach the same month of another year,
	// so the year can be ignored.
	private boolean isInMonth(Date d) {
		mTmp.setTime(d);
		return mTmp.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
	}

	// With no start, nothing is selected. With a start but no end (the first tap of a range), only
	// that day matches. Otherwise the inclusive range start..end matches.
	private boolean isSelected(Date d) {
		if (mSelectedStartDate == null) {
			return false;
		}
		if (mSelectedEndDate == null) {
			return d.equals(mSelectedStartDate);
		}
		return !d.before(mSelectedStartDate) && !d.after(mSelectedEndDate);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认每格是正方形：7 列，星期 1 行 + 日期 6 行
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// resolveSize keeps the height equal to the width unless the parent's height spec is
		// EXACTLY or an AT_MOST cap below it; in that case the cells stop being square. For
		// example, width 700 with an UNSPECIFIED height gives 700x700 and 100px cells.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each cell is a seventh of each side, and the text is a third of the smaller cell side. A
		// 700x700 view therefore gets 100px cells and about 33px text.
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		mPaint.setTextSize(Math.min(cw, ch) / 3);
		// 文字在格子里上下居中
		float dy = -(mPaint.descent() + mPaint.ascent()) / 2;
		mPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cw * i + cw / 2, ch / 2 + dy, mPaint);
		}
		// Today is taken at midnight so that equals can match a cell date, which is midnight too.
		Calendar today = Calendar.getInstance();
		toDayStart(today);
		for (int i = 0; i < mCells.length; i++) {
			Date d = mCells[i];
			// Cell i sits in column i % 7 and grid row i / 7 + 1, one below the weekday row. For
			// example, i = 9 is column 2, row 2.
			float x = cw * (i % 7) + cw / 2, y = ch * (i / 7 + 1) + ch / 2;
			boolean inMonth = isInMonth(d);
			// Colour precedence: a selected in-month day gets a filled circle with white text. Any
			// out-of-month day is light grey, even inside the selected range. Today uses the
			// accent colour, and other days are dark.
			if (inMonth && isSelected(d)) {
				mPaint.setColor(COLOR_SELECT);
				canvas.drawCircle(x, y, Math.min(cw, ch) / 2 - 2, mPaint);
				mPaint.setColor(Color.WHITE);
			} else if (!inMonth) {
				mPaint.setColor(0xffcccccc);
			} else {
				mPaint.setColor(d.equals(today.getTime()) ? COLOR_SELECT : 0xff222222);
			}
			// Reload the scratch calendar with this cell before reading its day number.
			mTmp.setTime(d);
			canvas.drawText(String.valueOf(mTmp.get(Calendar.DAY_OF_MONTH)), x, y + dy, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 由抬起的位置算出点的是哪一格
			int col = (int) (event.getX() * 7 / getWidth());
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			if (col >= 0 && col < 7 && row >= 0 && row < 6 && isInMonth(mCells[row * 7 + col])) {
				onDayClick(mCells[row * 7 + col]);
			}
		}
		// Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
		// view so that ACTION_UP arrives at all.
		return true;
	}

	private void onDayClick(Date downDate) {
		// A fresh start happens in single mode, on the first tap in multi mode, or after a range
		// is complete. In multi mode, end is cleared so that the next tap closes the range.
		if (!mSelectMore || mSelectedStartDate == null || mSelectedEndDate != null) {
			// 单选，或多选重新开始一段
			mSelectedStartDate = downDate;
			mSelectedEndDate = mSelectMore ? null : downDate;
		} else if (downDate.before(mSelectedStartDate)) {
			mSelectedEndDate = mSelectedStartDate;
			mSelectedStartDate = downDate;
		} else {
			mSelectedEndDate = downDate;
		}
		// Redraw first; the listener then receives the updated pair plus the tapped day.
		invalidate();
		if (mOnItemClickListener != null) {
			mOnItemClickListener.OnItemClick(mSelectedStartDate, mSelectedEndDate, downDate);
		}
	}
}
