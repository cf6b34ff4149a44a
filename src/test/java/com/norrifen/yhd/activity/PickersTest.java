/*
 * Robolectric tests that start each picker with the extras its callers pass, drive it by clicks or
 * wheel positions, and read back the result code and result-intent extras through the shadow. The
 * helpers open and result are shared by every test. The day helper finds a cell in the
 * DayPickerView's view tree, so calendar tests can tap a date the way a user would. Confirm gives
 * result code 1 for the wheel and calendar pickers, and 2 for the time wheel and keypad. Any test
 * that changes the default Locale restores it in finally, so later tests are unaffected.
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.calendarlistview.library.DayPickerView;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pickers, opened with the extras their callers give */
public class PickersTest extends JobTestBase {

	/**
	 * Extras come as key, value pairs and are put as Strings only. An odd count fails on extras[i
	 * + 1]. Pickers that need int extras get their Intent built by hand, as numberWheel does.
	 */
	private static <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(cls, intent);
	}

	/**
	 * Reads a String extra from the intent the activity passed to setResult.
	 */
	private static String result(Activity a, String key) {
		return shadowOf(a).getResultIntent().getStringExtra(key);
	}

	/** The number wheel starts at the caller's value, as the age and glucose-target rows use it; cancel gives -1 */
	@Test
	public void numberWheel() {
		// eatRule and isInt are ints, so this intent is built directly instead of through open.
		Intent age = new Intent(RuntimeEnvironment.getApplication(), WheelViewActivity.class).putExtra("title", "年龄")
				.putExtra("initValue", "45").putExtra("eatRule", 0).putExtra("doserange", "18-120").putExtra("isInt", 1);
		WheelViewActivity a = start(WheelViewActivity.class, age);
		// With range 18-120 and whole steps, items count from the lower bound, so 45 sits at item
		// 45 - 18 = 27.
		assertEquals(27, ((WheelView) a.findViewById(R.id.wv_address_province2)).getCurrentItem());
		a.findViewById(R.id.btn_myinfo_sure2).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("45", result(a, "value"));

		// Without isInt the wheel steps through decimals between 5.6 and 9.9.
		Intent fasting = new Intent(RuntimeEnvironment.getApplication(), WheelViewActivity.class).putExtra("title", "空腹血糖")
				.putExtra("initValue", "7.0").putExtra("eatRule", 2).putExtra("doserange", "5.6-9.9");
		WheelViewActivity b = start(WheelViewActivity.class, fasting);
		b.findViewById(R.id.btn_myinfo_cancel).performClick();
		assertEquals(-1, shadowOf(b).getResultCode());
		// 系统语言用逗号作小数点时，值仍带小数点
		Locale locale = Locale.getDefault();
		// German formatting writes 7,0. The assertion requires the value to keep a dot whatever
		// the default locale is.
		Locale.setDefault(Locale.GERMANY);
		try {
			WheelViewActivity c = start(WheelViewActivity.class, fasting);
			c.findViewById(R.id.btn_myinfo_sure2).performClick();
			assertEquals("7.0", result(c, "value"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The date wheel starts at the caller's date, keeps within min and max, and follows the month's length */
	@Test
	public void dateWheel() {
		// All dates are relative to today, so the shown date stays inside the ten-year min/max
		// window on any run day. The date extra uses dots, while min and max use ISO dashes.
		LocalDate today = LocalDate.now();
		String max = today.toString();
		String min = today.minusYears(10).toString();
		String shown = today.minusDays(40).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
		WheelViewDateActivity a = open(WheelViewDateActivity.class, "title", "随访日期", "date", shown, "minDate", min, "maxDate", max);
		assertEquals("随访日期", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		a.findViewById(R.id.btn_myinfo_sure2).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(shown, result(a, "date"));

		String future = today.plusDays(3).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
		// Three days past maxDate is held to maxDate. The result comes back in dot form, so the
		// dashes of max are swapped for dots.
		WheelViewDateActivity b = open(WheelViewDateActivity.class, "date", future, "minDate", min, "maxDate", max);
		b.findViewById(R.id.btn_myinfo_sure2).performClick();
		assertEquals(max.replace('-', '.'), result(b, "date"));

		// March 31 of last year is given with dashes. Moving this wheel to item 1 selects
		// February, and the day is cut to February's last day, e.g. 31 becomes 28 in a non-leap
		// year.
		LocalDate march31 = LocalDate.of(today.getYear() - 1, 3, 31);
		WheelViewDateActivity c = open(WheelViewDateActivity.class, "date", march31.toString(), "minDate", min, "maxDate", max);
		((WheelView) c.findViewById(R.id.wv_address_province2)).setCurrentItem(1);
		c.findViewById(R.id.btn_myinfo_sure2).performClick();
		assertEquals(march31.withMonth(2).withDayOfMonth(march31.withMonth(2).lengthOfMonth()).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")),
				result(c, "date"));
	}

	/** The time wheels start at the caller's time and give it back as HH:mm */
	@Test
	public void timeWheel() {
		// Here item 7 of this wheel is the minute 07, so 21:45 becomes 21:07, with the hour
		// unchanged.
		WheelViewTimeActivity a = open(WheelViewTimeActivity.class, "time", "21:45");
		((WheelView) a.findViewById(R.id.wv_address_province2)).setCurrentItem(7);
		a.findViewById(R.id.btn_myinfo_sure2).performClick();
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("21:07", result(a, "time"));
	}

	/** A day cell of the calendar, month counted from 1; null when the calendar doesn't show that month */
	private static TextView day(Activity a, LocalDate date) {
		// Child 0 of the DayPickerView holds the month views laid out so far. Each month's child 0
		// is its title, such as 2016年3月 with an unpadded month. Rows start at child 2. The first
		// cell whose text equals the day number is returned.
		ViewGroup months = (ViewGroup) ((DayPickerView) a.findViewById(R.id.pickerView)).getChildAt(0);
		for (int m = 0; m < months.getChildCount(); m++) {
			ViewGroup month = (ViewGroup) months.getChildAt(m);
			if (((TextView) month.getChildAt(0)).getText().toString().equals(date.getYear() + "年" + date.getMonthValue() + "月")) {
				for (int r = 2; r < month.getChildCount(); r++) {
					ViewGroup row = (ViewGroup) month.getChildAt(r);
					for (int c = 0; c < row.getChildCount(); c++) {
						TextView cell = (TextView) row.getChildAt(c);
						if (cell.getText().toString().equals(String.valueOf(date.getDayOfMonth()))) {
							return cell;
						}
					}
				}
			}
		}
		return null;
	}

	/** CheckDateActivity refuses a future day and gives back a past one as yyyy.MM.dd */
	@Test
	public void calendarOfPastDays() {
		LocalDate today = LocalDate.now();
		DateTimeFormatter dots = DateTimeFormatter.ofPattern("yyyy.MM.dd");
		CheckDateActivity a = open(CheckDateActivity.class, "date", today.format(dots));
		// Tomorrow is refused with a toast, and the activity stays open.
		day(a, today.plusDays(1)).performClick();
		assertEquals("请选择今天之前的时间", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// 45 days back falls in an earlier month, so the lookup also covers months other than the
		// current one.
		LocalDate past = today.minusDays(45);
		day(a, past).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(past.format(dots), result(a, "date"));
	}

	/** SelectCalendarTimeActivity offers the year up to initTime and gives the tapped day back as selectTime */
	@Test
	public void calendarFromInitTime() {
		// initTime is ISO with dashes. Days after it are disabled, and February of the year before
		// lies outside the range shown, so day returns null for it.
		SelectCalendarTimeActivity a = open(SelectCalendarTimeActivity.class, "initTime", "2016-03-15");
		assertFalse(day(a, LocalDate.of(2016, 3, 16)).isEnabled());
		assertNull(day(a, LocalDate.of(2015, 2, 20)));
		TextView first = day(a, LocalDate.of(2015, 3, 20));
		assertTrue(first.isEnabled());
		first.performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		// This picker returns selectTime in ISO form, unlike CheckDateActivity's dots.
		assertEquals("2015-03-20", result(a, "selectTime"));
	}

	/** CheckTimeActivity takes four digits on its keypad, refuses an hour past 23 and gives back HH:mm */
	@Test
	public void timeKeypad() {
		// For 08:30 the first minute digit shows 3. Four deletes clear all four digits.
		CheckTimeActivity a = open(CheckTimeActivity.class, "time", "08:30");
		assertEquals("3", ((TextView) a.findViewById(R.id.tv_right_one)).getText().toString());
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.tv_delete).performClick();
		}
		// Only three digits (2, 5, 3) are typed, so confirm reports an incomplete time.
		for (int key : new int[] { R.id.tv_two, R.id.tv_five, R.id.tv_three }) {
			a.findViewById(key).performClick();
		}
		a.findViewById(R.id.tv_confirm).performClick();
		assertEquals("请输入正确的时间", ShadowToast.getTextOfLatestToast());
		// A fourth digit makes 25:30, and hour 25 gives the hour error.
		a.findViewById(R.id.tv_zero).performClick();
		a.findViewById(R.id.tv_confirm).performClick();
		assertEquals("请输入正确的小时时间", ShadowToast.getTextOfLatestToast());
		// Three deletes keep the leading 2. Then 1, 4, 5 make 21:45, returned with code 2.
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.tv_delete).performClick();
		}
		for (int key : new int[] { R.id.tv_one, R.id.tv_four, R.id.tv_five }) {
			a.findViewById(key).performClick();
		}
		a.findViewById(R.id.tv_confirm).performClick();
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("21:45", result(a, "time"));
	}
}
