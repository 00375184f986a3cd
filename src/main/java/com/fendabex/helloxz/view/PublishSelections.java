/*
 * Publishing options panel: checkboxes for charging, limit, push, visible pages, blur, mosaic and
 * a protocol agreement, with their states mirrored into one Selection. After construction the host
 * must call setActivity, which turns a shared input dialog into a price prompt, before any box or
 * the price label is used, since both reach activity or teb. Checking the visible-pages or blur
 * box starts a picker activity for a result. The host then reports back through setEyeNum,
 * setEyeText, setFuzzylevel or setEyeChecked. getSel rereads every box before handing out the same
 * Selection.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;

import com.fendabex.helloxz.DocPublish;
import com.fendabex.helloxz.SelectFuzzy;
import com.fendabex.helloxz.SelectVisiblePages;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class PublishSelections extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String RMB = "￥";
	private Context context;
	private Activity activity;
	private CheckBox cbCharge;
	private CheckBox cbLimit;
	private CheckBox cbPush;
	private CheckBox cbEye;
	private CheckBox cbFuzzy;
	private CheckBox cbMosaic;
	private CheckBox cbProtocal1;
	private LinearLayout llFunSpec;
	private LinearLayout llProtocal1;
	private TextView tvSchName;
	private TextView tvEye;
	private TextView tvFuzzy;
	private TextView tvMosaic;
	private TextView tvText;
	private TextView tvCharge;
	private CommentUtil.DialogViewPkg teb;
	private View mView;
	/**
	 * The single Selection shared with callers through getSel. Its priceString starts at "1" and
	 * becomes "0" whenever the price is cleared.
	 */
	private Selection sel = new Selection();

	public PublishSelections(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	private void initUI() {
		try {
			mView = LayoutInflater.from(context).inflate(R.layout.l_publish_selections, this, false);
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(mView, param);

			cbCharge = findCheckBoxAndSetListener(R.id.cb_charge);
			cbLimit = findCheckBoxAndSetListener(R.id.cb_limit);
			cbPush = findCheckBoxAndSetListener(R.id.cb_push);
			cbEye = findCheckBoxAndSetListener(R.id.cb_eye);
			cbFuzzy = findCheckBoxAndSetListener(R.id.cb_fuzzy);
			cbMosaic = findCheckBoxAndSetListener(R.id.cb_mosaic);
			cbProtocal1 = findCheckBoxAndSetListener(R.id.cb_protocal1);

			llFunSpec = (LinearLayout) mView.findViewById(R.id.ll_funspec);
			llProtocal1 = (LinearLayout) mView.findViewById(R.id.ll_protocal1);

			tvSchName = (TextView) mView.findViewById(R.id.tv_schname);
			tvEye = (TextView) mView.findViewById(R.id.tv_eye);
			tvFuzzy = (TextView) mView.findViewById(R.id.tv_fuzzy);
			tvMosaic = (TextView) mView.findViewById(R.id.tv_mosaic);
			tvText = (TextView) findViewById(R.id.tv_text);
			tvCharge = (TextView) findViewById(R.id.tv_charge);

			tvSchName.setOnClickListener(this);
			tvText.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every box sends its changes to onCheckedChanged, which tells them apart by id.
	 */
	private CheckBox findCheckBoxAndSetListener(int id) {
		CheckBox v = (CheckBox) mView.findViewById(id);
		v.setOnCheckedChangeListener(this);
		return v;

	}

	/**
	 * Fetches the shared dialog's views from its tag and sets them up for decimal input with a
	 * price title. The confirm handler below writes the price label and sel.priceString.
	 */
	public void setActivity(Activity act) {
		activity = act;
		teb = (CommentUtil.DialogViewPkg) CommentUtil.getTEBDialog(activity).getTag();
		teb.etSingle.setSingleLine();
		teb.etSingle.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		teb.etSingle.setHint("");
		teb.tvTitle.setText("请输入价格");
		teb.btSingle.setText(R.string.l_confirm);
		teb.btSingle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String priceString = teb.etSingle.getText().toString();
				// Empty input, a lone decimal point or a value that BigDecimal prints as "0" (e.g.
				// "00") counts as no price. "0.00" passes this test but is caught by the 0.01 check
				// below.
				if (!TextUtils.isEmpty(priceString) && !".".equals(priceString)
						&& !(new BigDecimal(priceString).toString().equals("0"))) {
					// Worked cases: "12.5" is shown in yuan format and stored as typed; "20000" is
					// capped to 10000 both as a number and as a string; "0.001" falls below 0.01
					// and resets like empty input.
					double price = Double.parseDouble(priceString);
					if (price < 0.01) {
						tvText.setTextColor(activity.getResources().getColor(R.color.l_gray));
						tvText.setText(R.string.l_click_for_money);
						sel.priceString = "0";
						// Unchecking re-enters onCheckedChanged, which hides the price label and
						// the llFunSpec section.
						cbCharge.setChecked(false);
					} else {
						if (price > 10000) {
							price = 10000;
							priceString = "10000";
						}
						NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
						tvText.setTextColor(activity.getResources().getColor(R.color.l_blue));
						tvText.setText(format.format(price));
						sel.priceString = priceString;
					}
				} else {
					tvText.setTextColor(activity.getResources().getColor(R.color.l_gray));
					tvText.setText(R.string.l_click_for_money);
					sel.priceString = "0";
					cbCharge.setChecked(false);
				}
				// The dialog closes on every confirm, whatever the input.
				teb.dialog.cancel();
			}
		});

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_charge:
			// Checking shows the price label and llFunSpec. Unchecking hides the label but keeps
			// its space (INVISIBLE), while llFunSpec leaves the layout (GONE).
			if (isChecked) {
				tvCharge.setText(R.string.l_charge);
				tvText.setVisibility(View.VISIBLE);
				llFunSpec.setVisibility(View.VISIBLE);
				// Compared by reference. The "0" literals stored by the price handler are the same
				// interned string, so they match. The starting "1" takes the else branch, so the
				// first check shows a price of 1 in blue.
				if (sel.priceString == "0") {
					tvText.setText(R.string.l_click_for_money);
				} else {
					double price = Double.parseDouble(sel.priceString);
					NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
					tvText.setText(format.format(price));
					tvText.setTextColor(activity.getResources().getColor(R.color.l_blue));
				}
			} else {
				tvCharge.setText(R.string.l_free);
				tvText.setVisibility(View.INVISIBLE);
				llFunSpec.setVisibility(View.GONE);
			}
			sel.isCharge = isChecked;
			break;
		case R.id.cb_eye:
			if (isChecked) {
				tvEye.setTextColor(context.getResources().getColor(R.color.l_rmb));
				// The result goes to the host activity with request code VISIBLE. The current choice
				// and the page total are passed as extras.
				Intent in = new Intent(activity, SelectVisiblePages.class);
				in.putExtra("sel", sel.eye);
				in.putExtra("size", sel.total);
				activity.startActivityForResult(in, DocPublish.VISIBLE);
			} else {
				tvEye.setTextColor(context.getResources().getColor(R.color.l_gray));
				tvEye.setText("选择公开页数");
			}
			// Set as soon as the box is checked, before the picker returns any choice.
			sel.isEye = isChecked;
			break;
		case R.id.cb_fuzzy:
			if (isChecked) {
				tvFuzzy.setTextColor(context.getResources().getColor(R.color.l_rmb));
				// Request code FUZZY; the current level is passed as "sel".
				Intent in = new Intent(activity, SelectFuzzy.class);
				in.putExtra("sel", sel.fuzzy);
				activity.startActivityForResult(in, DocPublish.FUZZY);
			} else {
				tvFuzzy.setTextColor(context.getResources().getColor(R.color.l_gray));
				tvFuzzy.setText("选择模糊程度");
			}
			sel.isFuzzy = isChecked;
			break;
		// Mosaic only recolors its label; no picker is started.
		case R.id.cb_mosaic:
			if (isChecked) {
				tvMosaic.setTextColor(context.getResources().getColor(R.color.l_rmb));
			} else {
				tvMosaic.setTextColor(context.getResources().getColor(R.color.l_gray));
			}
			sel.isMosaic = isChecked;
			break;
		case R.id.cb_protocal1:
			sel.agreeProtocal1 = isChecked;
			break;
		case R.id.cb_push:
			sel.isPush = isChecked;
			break;
		case R.id.cb_limit:
			sel.isLimit = isChecked;
			break;
		}
	}

	/**
	 * Prepares for a new document. It stores the page count, which drops a visible-page choice
	 * larger than it, and unchecks the visible-pages box. The label text is reset here as well,
	 * because no listener fires if the box was already unchecked.
	 */
	public void init(int imagetotal) {
		setImagetotal(imagetotal);
		cbEye.setChecked(false);
		tvEye.setText("选择公开页数");

	}

	public void setEyeChecked(boolean checked) {
		cbEye.setChecked(checked);
	}

	public void setEyeNum(int eyeNum) {
		sel.eye = eyeNum;
	}

	public void setEyeText(String text) {
		tvEye.setText(text);
	}

	public void setFuzzyText(String text) {
		tvFuzzy.setText(text);
	}

	/**
	 * Levels 0, 1 and 2 set the light, medium and heavy blur labels. Any other value, such as -1,
	 * unchecks the blur box, whose listener grays the label and restores its prompt, while
	 * sel.fuzzy keeps the out-of-range value.
	 */
	public void setFuzzylevel(int fuzzylevel) {
		sel.fuzzy = fuzzylevel;
		if (0 == fuzzylevel) {
			tvFuzzy.setText("轻度模糊");
		} else if (1 == fuzzylevel) {
			tvFuzzy.setText("中度模糊");
		} else if (2 == fuzzylevel) {
			tvFuzzy.setText("高度模糊");
		} else
			cbFuzzy.setChecked(false);
	}

	/**
	 * Example: with eye 12 and a new total of 8, eye drops to 0; an eye equal to the total is
	 * kept.
	 */
	public void setImagetotal(int total) {
		sel.total = total;
		if(sel.total<sel.eye)sel.eye=0;

	}

	/**
	 * Refreshes the flags from the boxes, then returns the live object, not a copy, so later
	 * changes show through it.
	 */
	public Selection getSel() {
		sel.isCharge = cbCharge.isChecked();
		sel.isEye = cbEye.isChecked();
		sel.isFuzzy = cbFuzzy.isChecked();
		sel.isMosaic = cbMosaic.isChecked();
		sel.isLimit = cbLimit.isChecked();
		sel.isPush = cbPush.isChecked();
		sel.agreeProtocal1 = cbProtocal1.isChecked();
		return sel;
	}

	@Override
	public void onClick(View v) {
		// tv_schname only shows a toast. tv_text clears the last input before showing the price
		// dialog, so confirming an untouched field resets the price to none.
		switch (v.getId()) {
		case R.id.tv_schname:
			Toast.makeText(context, "选择学校", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_text:
			Toast.makeText(context, "输入价钱", Toast.LENGTH_SHORT).show();
			teb.etSingle.setText("");
			teb.dialog.show();
			break;
		}
	}

	/**
	 * Plain holder of the chosen options: eye is the count chosen in the visible-pages picker,
	 * fuzzy the level from setFuzzylevel, total the page count, and priceString the price text,
	 * where "0" means none.
	 */
	public static class Selection {
		public boolean isCharge;
		public boolean isEye;
		public boolean isFuzzy;
		public boolean isMosaic;
		public boolean isLimit;
		public boolean isPush;
		public boolean agreeProtocal1;
		public int eye;
		public int fuzzy;
		public String priceString = "1";
		public int total;


	}

}
