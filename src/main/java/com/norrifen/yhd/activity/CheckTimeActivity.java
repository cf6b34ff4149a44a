/*
 * Provides a keypad for entering a time as four digits, hour tens and units, then minute tens and
 * units, and returns it as HH:MM. An optional five-character "time" extra prefills the four
 * display slots. Digit keys fill the first empty slot, delete clears the last filled one, and
 * confirm checks that all slots are filled and that the hour is 0 to 23 and the minute 0 to 59. A
 * valid time is returned with result code 2, which the calling screen reads as a picked time. All
 * buttons share one listener class.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;

/**
 * 选择诊疗时间界面
 */
public class CheckTimeActivity extends FrameActivity {

	// 时间数字的监听
	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	private TextView tv_four;
	private TextView tv_five;
	private TextView tv_six;
	private TextView tv_seven;
	private TextView tv_eight;
	private TextView tv_nine;
	private TextView tv_zero;

	// 取消
	private TextView tv_cancle;
	// 删除
	private TextView tv_delete;
	// 确认
	private TextView tv_confirm;

	// 显示时间数字的控件
	private TextView tv_left_one;
	private TextView tv_left_two;
	private TextView tv_right_one;
	private TextView tv_right_two;
	
	/**
	 * Starting time from the "time" extra; only a value of exactly five characters, such as 08:30,
	 * is used to prefill the slots.
	 */
	private String mTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_time_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void initVariables() {
		mTime = getIntent().getStringExtra("time");
	}
	
	@Override
	public void initViews() {
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);
		tv_four = (TextView) findViewById(R.id.tv_four);
		tv_five = (TextView) findViewById(R.id.tv_five);
		tv_six = (TextView) findViewById(R.id.tv_six);
		tv_seven = (TextView) findViewById(R.id.tv_seven);
		tv_eight = (TextView) findViewById(R.id.tv_eight);
		tv_nine = (TextView) findViewById(R.id.tv_nine);
		tv_zero = (TextView) findViewById(R.id.tv_zero);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		
		tv_left_one = (TextView) findViewById(R.id.tv_left_one);
		tv_left_two = (TextView) findViewById(R.id.tv_left_two);
		tv_right_one = (TextView) findViewById(R.id.tv_right_one);
		tv_right_two = (TextView) findViewById(R.id.tv_right_two);
		// Characters 0–1 are the hour digits and 3–4 the minute digits; index 2 is skipped as the
		// separator, so 08:30 fills the slots with 0, 8, 3, 0.
		if(mTime != null && 5 == mTime.length()) {
			tv_left_one.setText(mTime.substring(0, 1));
			tv_left_two.setText(mTime.substring(1, 2));
			tv_right_one.setText(mTime.substring(3, 4));
			tv_right_two.setText(mTime.substring(4, 5));
		}
		
	}
	
	@Override
	public void initListeners() {
		tv_one.setOnClickListener(new CustomOnClickListener());
		tv_two.setOnClickListener(new CustomOnClickListener());
		tv_three.setOnClickListener(new CustomOnClickListener());
		tv_four.setOnClickListener(new CustomOnClickListener());
		tv_five.setOnClickListener(new CustomOnClickListener());
		tv_six.setOnClickListener(new CustomOnClickListener());
		tv_seven.setOnClickListener(new CustomOnClickListener());
		tv_eight.setOnClickListener(new CustomOnClickListener());
		tv_nine.setOnClickListener(new CustomOnClickListener());
		tv_zero.setOnClickListener(new CustomOnClickListener());
		tv_cancle.setOnClickListener(new CustomOnClickListener());
		tv_delete.setOnClickListener(new CustomOnClickListener());
		tv_confirm.setOnClickListener(new CustomOnClickListener());
	}
	
	@Override
	public void bindData() {
		
	}
	
	/**
	 * 输入显示数字
	 * @param value 输入的数字
	 */
	private void inputNumber(String value) {
		// Fills the first empty slot from left to right; once all four hold a digit, further
		// presses are ignored. Pressing 1, 4 and 3 on empty slots shows 14:3_.
		String left_one_value = tv_left_one.getText().toString();
		String left_two_value = tv_left_two.getText().toString();
		String right_one_value = tv_right_one.getText().toString();
		String right_two_value = tv_right_two.getText().toString();
		if("".equals(left_one_value)) {
			tv_left_one.setText(value);
		} else if("".equals(left_two_value)) {
			tv_left_two.setText(value);
		} else if("".equals(right_one_value)) {
			tv_right_one.setText(value);
		} else if("".equals(right_two_value)) {
			tv_right_two.setText(value);
		}
	}
	
	/**
	 * 删除数字
	 */
	private void deleteNumber() {
		String left_one_value = tv_left_one.getText().toString();         // 小时十位
		String left_two_value = tv_left_two.getText().toString();         // 小时个位
		String right_one_value = tv_right_one.getText().toString();       // 分钟十位
		String right_two_value = tv_right_two.getText().toString();       // 分钟个位
		// Clears the rightmost filled slot, the reverse of the order inputNumber fills them, so
		// repeated deletes empty the display from the minute units back to the hour tens.
		if(!"".equals(right_two_value)) {
			tv_right_two.setText("");
		} else if(!"".equals(right_one_value)) {
			tv_right_one.setText("");
		} else if(!"".equals(left_two_value)) {
			tv_left_two.setText("");
		} else if(!"".equals(left_one_value)) {
			tv_left_one.setText("");
		}
	}
	
	/**
	 * Dispatches every keypad and action button by view id; each button gets its own instance.
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.tv_one: {
				inputNumber("1");
				break;
			}
			case R.id.tv_two: {
				inputNumber("2");
				break;
			}
			case R.id.tv_three: {
				inputNumber("3");
				break;
			}
			case R.id.tv_four: {
				inputNumber("4");
				break;
			}
			case R.id.tv_five: {
				inputNumber("5");
				break;
			}
			case R.id.tv_six: {
				inputNumber("6");
				break;
			}
			case R.id.tv_seven: {
				inputNumber("7");
				break;
			}
			case R.id.tv_eight: {
				inputNumber("8");
				break;
			}
			case R.id.tv_nine: {
				inputNumber("9");
				break;
			}
			case R.id.tv_zero: {
				inputNumber("0");
				break;
			}
			case R.id.tv_delete: {
				deleteNumber();
				break;
			}
			case R.id.tv_confirm: {
				// 判断用药时间是否还没有输入完全
				try {
					// All four slots must be filled before the value is checked.
					if ("".equals(tv_left_one.getText().toString()) || "".equals(tv_left_two.getText().toString()) || "".equals(tv_right_one.getText().toString()) || "".equals(tv_right_two.getText().toString())) {
						Toast.makeText(CheckTimeActivity.this, "请输入正确的时间", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The hour digits are joined as text and parsed, so 2 and 5 give 25, which
						// is rejected as over 23; minute digits 6 and 1 give 61, which is rejected
						// as over 59.
						int shiZhong = Integer.parseInt(tv_left_one.getText().toString() + tv_left_two.getText().toString());
						if (shiZhong < 0 || shiZhong > 23) {
							Toast.makeText(CheckTimeActivity.this, "请输入正确的小时时间", Toast.LENGTH_SHORT).show();
							return;
						}
						
						int fenZhong = Integer.parseInt(tv_right_one.getText().toString() + tv_right_two.getText().toString());
						if (fenZhong < 0 || fenZhong > 59) {
							Toast.makeText(CheckTimeActivity.this, "请输入正确的分钟时间", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				} catch (Exception e) {
					// Parsing throws when a slot holds non-digit text, such as a prefilled value;
					// a general prompt is shown and nothing is returned.
					Toast.makeText(CheckTimeActivity.this, "请输入用药时间", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Result code 2 with the "time" extra is what the calling screen handles as a
				// picked time.
				Intent intent = new Intent();
				intent.putExtra("time", getConfirmNumber());
				setResult(2, intent);
				finish();
				break;
			}
			case R.id.tv_cancle: {
				// Cancel returns RESULT_OK with no data; the follow-up record screen acts only on
				// result codes 1 and 2, so its values stay as they were.
				setResult(RESULT_OK);
				finish();
				break;
			}

			default:
				break;
			}
		}
	}
	
	/**
	 * 确认时间数字
	 */
	private String getConfirmNumber() {
		// Joins the four slots as HH:MM, so 0, 8, 3, 0 gives 08:30; returns an empty string if
		// reading the views throws.
		String s = "";
		try {
			String left_one_value = tv_left_one.getText().toString();
			String left_two_value = tv_left_two.getText().toString();
			String right_one_value = tv_right_one.getText().toString();
			String right_two_value = tv_right_two.getText().toString();
			s = left_one_value + left_two_value + ":" + right_one_value + right_two_value;
		} catch (Exception e) {

		}
		return s;
	}
	
	/**
	 * Only calls the superclass finish() and adds no behaviour of its own.
	 */
	@Override
	public void finish() {
		super.finish();
	}
}
