/*
 * Provides an on-screen keypad for a value with two digits before a decimal point and one after,
 * each digit held in its own text view. A starting value from the intent is split into the three
 * slots. Digit keys fill the first empty slot from left to right, and delete clears the last
 * filled one. Either confirm key checks that all slots are filled and that the value lies from 7.0
 * to 33.0. It then returns the number as a string under "value" with result code 1, while cancel
 * returns RESULT_OK with no data.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.utils.SMLog;

public class ShuRuXueTangZhiActivity extends FrameActivity {

	/**
	 * Incoming text such as "12.5"; only initViews reads it, to prefill the slots.
	 */
	private String xueTangValue;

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

	private TextView tv_cancle;

	private TextView tv_delete;

	private TextView tv_confirm;

	private TextView tv_confirm2;

	private TextView tv_left_one;

	private TextView tv_left_two;

	private TextView tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shu_ru_xue_tang_zhi);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		xueTangValue = getIntent().getStringExtra("value");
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
		tv_right = (TextView) findViewById(R.id.tv_right);
		// Worked example: "12.5" gives value 12, i = 2, j = 1, so the slots read 1, 2, 5, and
		// "7.0" gives 0, 7, 0. Only the last two integer digits are kept, so "123.4" shows 2, 3,
		// 4. The fraction is parsed as an int, so "5.05" puts 5 in the right slot. Input with no
		// dot, such as "12", makes index [1] throw, and the catch blanks all three slots.
		if (!xueTangValue.equals("")) {
			try {
				// The regex "[.]" matches a literal dot, unlike a bare ".", which would match any
				// character.
				int value = Integer.parseInt(xueTangValue.split("[.]")[0]);
				int i = value % 10;
				int j = (value / 10) % 10;
				tv_left_one.setText(j + "");
				tv_left_two.setText(i + "");
				tv_right.setText(Integer.parseInt(xueTangValue.split("[.]")[1])
						+ "");

			} catch (Exception e) {
				tv_left_one.setText("");
				tv_left_two.setText("");
				tv_right.setText("");
			}
		}

		tv_confirm2 = (TextView) findViewById(R.id.tv_confirm2);

	}

	@Override
	public void initListeners() {
		// Each view gets its own listener instance, but all share one switch on the view id.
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
		tv_confirm2.setOnClickListener(new CustomOnClickListener());
	}

	@Override
	public void bindData() {

	}

	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_one:
				inputNumber("1");
				break;
			case R.id.tv_two:
				inputNumber("2");
				break;
			case R.id.tv_three:
				inputNumber("3");
				break;
			case R.id.tv_four:
				inputNumber("4");
				break;
			case R.id.tv_five:
				inputNumber("5");
				break;
			case R.id.tv_six:
				inputNumber("6");
				break;
			case R.id.tv_seven:
				inputNumber("7");
				break;
			case R.id.tv_eight:
				inputNumber("8");
				break;
			case R.id.tv_nine:
				inputNumber("9");
				break;
			case R.id.tv_zero:
				inputNumber("0");
				break;
			case R.id.tv_cancle:
				// Cancel reports RESULT_OK with no intent, while confirm uses result code 1, so
				// the caller can tell the two apart by code.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.tv_delete:
				deleteNumber();
				break;
			case R.id.tv_confirm:
			case R.id.tv_confirm2:
				// All three slots must hold a digit before the range check, so the parses that
				// follow get non-empty text.
				if (!tv_left_one.getText().equals("")
						&& !tv_left_two.getText().equals("")
						&& !tv_right.getText().equals("")) {
					if (isValidateNumber()) {
						try {
							Intent intent = new Intent();
							intent.putExtra("value", getConfirmNumber());
							setResult(1, intent);
							finish();
						} catch (Exception e) {
							// A parse failure is only logged, and the screen stays open without a
							// result.
							SMLog.i("体重解析出错:  " + e.toString());
						}

					} else {
						Toast.makeText(ShuRuXueTangZhiActivity.this,
								"血糖值范围：07.0~33.0mmol/L", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(ShuRuXueTangZhiActivity.this, "请输入血糖值",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}

		}

	}

	/**
	 * When all three slots are full, further digits are ignored until one is deleted.
	 */
	private void inputNumber(String value) {
		String left_value_one = tv_left_one.getText().toString();
		String left_value_two = tv_left_two.getText().toString();
		String right_value = tv_right.getText().toString();

		if ("".equals(left_value_one)) {
			tv_left_one.setText(value);
		} else if ("".equals(left_value_two)) {
			tv_left_two.setText(value);
		} else if ("".equals(right_value)) {
			tv_right.setText(value);
		}

	}

	/**
	 * When all three slots are already empty, the method changes nothing.
	 */
	private void deleteNumber() {
		String left_value_one = tv_left_one.getText().toString();
		String left_value_two = tv_left_two.getText().toString();
		String right_value = tv_right.getText().toString();
		// 删除顺序：右，left_two,left_one
		if (!"".equals(right_value)) {
			tv_right.setText("");
		} else if (!"".equals(left_value_two)) {
			tv_left_two.setText("");
		} else if (!"".equals(left_value_one)) {
			tv_left_one.setText("");
		}

	}

	private boolean isValidateNumber() {
		String left_value_one = tv_left_one.getText().toString();
		String left_value_two = tv_left_two.getText().toString();
		String right_value = tv_right.getText().toString();

		int value1 = Integer.parseInt(left_value_one);
		int value2 = Integer.parseInt(left_value_two);
		int value3 = Integer.parseInt(right_value);
		// Slots 1, 2, 5 give 5 × 0.1 + 2 + 10 = 12.5. The bounds are inclusive, so 07.0 and 33.0
		// pass while 06.9 and 33.1 are rejected with the range toast.
		double value = value3 * 0.1 + value2 * 1 + value1 * 10;

		return value >= 7 && value <= 33;
	}

	private String getConfirmNumber() {
		String weight = "";
		try {
			String left_value_one = tv_left_one.getText().toString();
			String left_value_two = tv_left_two.getText().toString();
			String right_value = tv_right.getText().toString();

			int value1 = Integer.parseInt(left_value_one);
			int value2 = Integer.parseInt(left_value_two);
			int value3 = Integer.parseInt(right_value);
			// Uses the same formula as isValidateNumber, so the returned string matches the value
			// that was checked. Double's text form drops the leading zero, so slots 0, 7, 0 return
			// "7.0".
			double value = value3 * 0.1 + value2 * 1 + value1 * 10;
			weight = value + "";
		} catch (Exception e) {
			// On a parse failure the empty string is returned instead of a number.
			return weight;
		}
		return weight;
	}

	@Override
	public void finish() {
		super.finish();
	}
}
