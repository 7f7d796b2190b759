/*
 * Draws a two-series bar chart from a KSData passed in the intent: blue bars from getRwl() and red
 * bars from one of three omission lists chosen by type. getMaxNumber finds the largest value
 * across both series. That value sets how many horizontal grid rows are drawn and the vertical
 * scale of count * 5 that every bar is measured against. Column labels, grid rows and bars are all
 * added as weighted children of LinearLayouts. Their heights and label widths therefore come from
 * weights, while the bars get a computed pixel width.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.taltaria.ks.R;
import net.taltaria.ks.model.KSData;
import net.taltaria.lottery.modules.LCBaseActivity;

@SuppressLint("ValidFragment")
public class ColumnChartActivity extends LCBaseActivity {

	int type;
	KSData ksData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_columnchart);
		super.setBackButton(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("二不同冷热柱状图");

		// type defaults to 1. Types 5 and 6 change the title and column labels and choose which
		// omission list supplies the red bars; every other type draws as type 4.
		type = getIntent().getIntExtra("type", 1);
		// getExtras() must be non-null and hold a KSData under "data"; any other object there
		// makes the cast throw ClassCastException.
		ksData = (KSData) getIntent().getExtras().get("data");

		String[] arrayColumn = getResources().getStringArray(R.array.ks_data_type3_1);
		if (type == 5) {
			tv_title.setText("二同号冷热柱状图");
			arrayColumn = getResources().getStringArray(R.array.ks_data_type3_2);
		} else if (type == 6) {
			tv_title.setText("独胆冷热柱状图");
			arrayColumn = getResources().getStringArray(R.array.ks_data_type3_3);
		}
		LinearLayout ll_center = (LinearLayout) findViewById(R.id.ll_center);

		// Labels get width 0 and weight 1, so each takes an equal share of the row; even and odd
		// indexes alternate light and dark grey.
		for (int i = 0; i < arrayColumn.length; i++) {
			TextView textView = new TextView(this);
			textView.setText(arrayColumn[i]);
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setTextSize(15);
			textView.setGravity(Gravity.CENTER);
			if (i % 2 == 0) {
				textView.setBackgroundColor(getResources().getColor(R.color.ks_column_grey_light));
			} else {
				textView.setBackgroundColor(getResources().getColor(R.color.ks_column_grey_dark));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			params.gravity = Gravity.CENTER;
			ll_center.addView(textView, params);
		}

		// The scale count * 5 always exceeds the largest value. With max 23, count = 23 / 5 + 2 =
		// 6 and the scale is 30 (for type 6, 7 and 35), so a non-negative bar always leaves at
		// least 6 units for its number label.
		int maxNumber = getMaxNumber();
		int count = maxNumber / 5 + 2;
		if (type == 6) {
			count++;
		}
		LinearLayout ll_blue_lines = (LinearLayout) findViewById(R.id.ll_blue_lines);
		LinearLayout ll_red_lines = (LinearLayout) findViewById(R.id.ll_red_lines);
		// Each pass adds one blue and one red grid row of equal weight, splitting each chart into
		// count bands of 5 scale units each.
		for (int i = 0; i < count; i++) {

			LayoutInflater inflater = this.getLayoutInflater();
			RelativeLayout view_ks_blue_line = (RelativeLayout) inflater.inflate(R.layout.view_ks_blue_line, null);
			RelativeLayout view_ks_red_line = (RelativeLayout) inflater.inflate(R.layout.view_ks_red_line, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
			ll_blue_lines.addView(view_ks_blue_line, params);
			ll_red_lines.addView(view_ks_red_line, params);
		}

		LinearLayout ll_blue_columns = (LinearLayout) findViewById(R.id.ll_blue_columns);
		LinearLayout ll_red_columns = (LinearLayout) findViewById(R.id.ll_red_columns);

		// Bar width in pixels is half of each column's share of the screen, e.g. 1080 / 6 / 2 =
		// 90. Above six entries it becomes four fifths of the share, e.g. 1080 / 15 * 4 / 5 = 57.
		// getRwl() must not be empty, since its size is a divisor.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int weight = width / ksData.getRwl().size() / 2;
		if (ksData.getRwl().size() > 6) {
			weight = (width / ksData.getRwl().size() * 4) / 5;
		}
		for (int i = 0; i < ksData.getRwl().size(); i++) {
			LayoutInflater inflater = this.getLayoutInflater();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

			LinearLayout view_ks_blue_column = (LinearLayout) inflater.inflate(R.layout.view_ks_blue_column, null);
			// Height is split by weight on the count * 5 scale. With value 12 and scale 30, the
			// bar gets 12/30 and its label the remaining 18/30. Every entry must parse as an
			// integer.
			int numberB = Integer.parseInt(ksData.getRwl().get(i));
			int orginB = count * 5 - numberB;

			TextView tv_number_blue = (TextView) view_ks_blue_column.findViewById(R.id.tv_number);
			tv_number_blue.setText("" + numberB);
			LinearLayout blue = (LinearLayout) view_ks_blue_column.findViewById(R.id.v_column);
			LinearLayout.LayoutParams params_Blue_noParent = new LinearLayout.LayoutParams(weight, 0, (float) orginB / (float) (count * 5));
			LinearLayout.LayoutParams params_Blue_parent = new LinearLayout.LayoutParams(weight, 0, (float) numberB / (float) (count * 5));
			params_Blue_noParent.gravity = Gravity.CENTER;
			params_Blue_parent.gravity = Gravity.CENTER;
			tv_number_blue.setLayoutParams(params_Blue_noParent);
			blue.setLayoutParams(params_Blue_parent);
			if (i % 2 == 0) {
				blue.setBackgroundColor(getResources().getColor(R.color.ks_column_blue_dark));
			} else {
				blue.setBackgroundColor(getResources().getColor(R.color.ks_column_blue));
			}
			ll_blue_columns.addView(view_ks_blue_column, params);

			LinearLayout view_ks_red_column = (LinearLayout) inflater.inflate(R.layout.view_ks_red_column, null);
			TextView tv_number_red = (TextView) view_ks_red_column.findViewById(R.id.tv_number);
			// Red values are read at the same index i as getRwl(), so the selected omission list
			// needs at least as many entries; the sizing mirrors the blue column.
			int numberR = Integer.parseInt(getRedList().get(i));
			int orginR = count * 5 - numberR;
			tv_number_red.setText("" + numberR);
			LinearLayout red = (LinearLayout) view_ks_red_column.findViewById(R.id.v_column);
			LinearLayout.LayoutParams params_red_noParent = new LinearLayout.LayoutParams(weight, 0, (float) orginR / (float) (count * 5));
			LinearLayout.LayoutParams params_red_parent = new LinearLayout.LayoutParams(weight, 0, (float) numberR / (float) (count * 5));
			params_red_noParent.gravity = Gravity.CENTER;
			params_red_parent.gravity = Gravity.CENTER;
			tv_number_red.setLayoutParams(params_red_noParent);
			red.setLayoutParams(params_red_parent);
			if (i % 2 == 0) {
				red.setBackgroundColor(getResources().getColor(R.color.ks_column_red_dark));
			} else {
				red.setBackgroundColor(getResources().getColor(R.color.ks_column_red));
			}
			ll_red_columns.addView(view_ks_red_column, params);

		}
	}

	/**
	 * Types other than 5 and 6 use getOmit2(), as in getMaxNumber().
	 */
	private List<String> getRedList() {
		if (type == 4) {
			return ksData.getOmit2();
		} else if (type == 5) {
			return ksData.getOmit3();
		} else if (type == 6) {
			return ksData.getOmit1();
		}
		return ksData.getOmit2();
	}

	/**
	 * Picks the same red list as getRedList and takes the maximum over it and getRwl(). Because
	 * max starts at 0, negative entries never raise it, and a non-numeric entry throws
	 * NumberFormatException.
	 */
	private int getMaxNumber() {
		List<String> listRed = ksData.getOmit2();
		if (type == 5) {
			listRed = ksData.getOmit3();
		} else if (type == 6) {
			listRed = ksData.getOmit1();
		}
		int max = 0;
		for (int i = 0; i < listRed.size(); i++) {
			int temp = Integer.parseInt(listRed.get(i));
			if (temp > max) {
				max = temp;
			}
		}
		List<String> listBlue = ksData.getRwl();
		for (int i = 0; i < listBlue.size(); i++) {
			int temp = Integer.parseInt(listBlue.get(i));
			if (temp > max) {
				max = temp;
			}
		}
		return max;
	}
}
