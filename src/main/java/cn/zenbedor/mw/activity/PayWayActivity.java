/*
 * Lets the user pick a pay way and print options for a document passed in as "docInfo", then
 * either finishes a zero-amount request locally or posts a payment request and launches a payment
 * screen. Page setup, the delivery button, the price handler, check() and the confirm click all
 * write into one shared paymentRequest, so the values sent are whatever those steps last left
 * there. Changing copies or duplex calls updatePrice, whose reply reaches the handler as message
 * 15, which rewrites amount on the main thread. On confirm, PaymentTask posts the request as JSON
 * off the main thread and onPostExecute starts the payment screen. onActivityResult then forwards
 * the outcome to PaymentResultActivity and reports it through ClientPayResult.
 */
package cn.zenbedor.mw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.App;
import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;

import com.google.gson.Gson;
import com.fendabex.helloxz.PaymentResultActivity;
import com.fendabex.helloxz.utils.Text;
import com.fendabex.helloxz.view.CommentUtil;
import com.sybelix.DefList;
import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentInfo;
import com.zenbedor.logic.params.ClientPayResultParam;
import com.zenbedor.logic.params.GetPrintPriceParam;
import com.zenbedor.logic.params.SendMailParam;
import com.zenbedor.logic.results.ClientPayResultResult;
import com.zenbedor.logic.results.GetPrintPriceResult;
import com.zenbedor.logic.results.SendMailResult;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayWayActivity extends Activity {
	Context context;

	Button confirmBn;
	ProgressDialog pd;
	ProgressDialog pd2; // 显示已下载对话框
	/**
	 * One instance is reused for every confirm, so a field set earlier (channel, phone, email)
	 * keeps its value until some step overwrites it.
	 */
	final PaymentRequest paymentRequest = new PaymentRequest();
	/**
	 * Tells the handler which price to apply after a refresh: true uses express_price with the
	 * express action, false uses buffet_price with the buffet action.
	 */
	private boolean isExpress = true;
	/**
	 * 1 when the double-sided box is checked, else 0; sent both in the price query and in the
	 * print request.
	 */
	private int duplex = 0;
	/**
	 * Mirrors the number shown in printNum; starts at 1 and the minus handler never lets it fall
	 * below 1.
	 */
	private int total = 1; // 数量
	int temp = -6;
	/**
	 * Index 0 to 4 into payWaySelectRb and the pay-way arrays; confirm maps it to a channel.
	 */
	int selectedItem = 0; // 选择了哪一个支付方式
	/**
	 * Static, so the last payment reply body outlives this activity instance.
	 */
	private static String chargeString = null;
	/**
	 * The turn-back handler acts only when this is 3, and then lowers it by one.
	 */
	int flag = 1;

	/**
	 * Both arrays are filled in the same order as payWayNames, so index i of each refers to the
	 * same pay way.
	 */
	RelativeLayout[] payWayItemRl; // 支付方式条目布局
	RadioButton[] payWaySelectRb; // 支付方式选择按钮
	List<RadioButton> radioList = new ArrayList<RadioButton>();
	Button deliveryBn; // 快递上门按钮
	Button printSelfGet; // 到店自取(云印“尚未开通，”)按钮
	LinearLayout payWayTurnBack; // 支付界面返回按钮
	ListView payWayList;
	ImageView printNumAdd;
	LinearLayout printNumAddll; // 打印份数 + 按钮
	LinearLayout printNumReduce; // 打印份数 - 按钮
	ImageView printNumReduceIv;
	TextView printNum; // 打印份数
	CheckBox printDoubleSideCb; // 是否双面打印

	/**
	 * One map per pay way, built in onCreate; the adapter uses only its size.
	 */
	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	/**
	 * The four arrays below are parallel and indexed by list position; the adapter reads all of
	 * them by position.
	 */
	String payWayNames[] = { "微信钱包支付", "支付宝快捷支付",
			"银联手机支付", "手机话费支付",
			"优惠券支付" };
	String payWayDecs[] = { "简单快捷，推荐使用", "推荐已安装支付宝APP的用户使用",
			"银行最多，无需开通网银也能支付", "手机短信验证,方便快捷",
			"以获得优惠券兑换" };
	int payWayImgIds[] = { R.drawable.z_wechat, R.drawable.z_alipay,
			R.drawable.z_unionpay, R.drawable.z_telephone_charge,
			R.drawable.z_discount_coupon };
	/**
	 * Only entry 0 starts with the selected image, matching the default selectedItem of 0.
	 */
	int payWaySelIds[] = { R.drawable.z_selected, R.drawable.z_unselect,
			R.drawable.z_unselect, R.drawable.z_unselect, R.drawable.z_unselect };

	private TextView tvTotalPrice;
	private DocumentInfo info;
	private String orderNumber;

	/**
	 * Page codes read from the "selectedPage" extra; they drive setPage, check() and the initial
	 * action and amount.
	 */
	public static final int SHOW_EMAIL = 0x0001;
	public static final int SHOW_DOWNLOAD = 0x0002;
	public static final int SHOW_PRINT = 0x0003;
	public static final int SHOW_VIEW = 0x0004;
	/**
	 * onActivityResult matches this code for the payment screen; 255 is used for the result
	 * screen.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private int selectedPage = SHOW_EMAIL;

	private static final String TAG = "PayWayActivity";

	/**
	 * Channel values for PaymentRequest.channel, chosen from selectedItem on confirm.
	 */
	private static final String CHANNEL_ALIPAY = "alipay"; //支付宝支付接口
	private static final String CHANNEL_WECHAT = "wx"; // 微信支付
	private static final String CHANNEL_YHQ = "yhq"; // 优惠券支付
	private static final String CHANNEL_UPMP = "upmp"; // 银联支付

	/**
	 * Action values for PaymentRequest.action; the action is assigned only from these constants.
	 */
	private static final String DOWNLOAD = "download"; // 下载
	private static final String CLOUND_PRINT_EXPRESS = "express"; // 快件
	private static final String CLOUND_PRINT_BUFFET = "buffet"; // 自取
	private static final String SEND = "send"; // 发送

	private EditText etMailBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题栏
		setContentView(R.layout.z_pay_way); // 加载布局文件
		// The extra must be present, since info is dereferenced throughout onCreate and the
		// listeners.
		info = (DocumentInfo) getIntent().getSerializableExtra("docInfo");
		context = this;
		// Five slots, because setPayWay and the listener loop below index 0 to 4.
		payWaySelectRb = new RadioButton[5];
		payWaySelectRb[0] = (RadioButton) findViewById(R.id.wechat_pay_rb);
		payWaySelectRb[1] = (RadioButton) findViewById(R.id.alipay_rb);
		payWaySelectRb[2] = (RadioButton) findViewById(R.id.unionpay_rb);
		payWaySelectRb[3] = (RadioButton) findViewById(R.id.telephone_charge_rb);
		payWaySelectRb[4] = (RadioButton) findViewById(R.id.discount_coupon_rb);

		payWayItemRl = new RelativeLayout[5];
		payWayItemRl[0] = (RelativeLayout) findViewById(R.id.wechat_pay_rl);
		payWayItemRl[1] = (RelativeLayout) findViewById(R.id.alipay_rl);
		payWayItemRl[2] = (RelativeLayout) findViewById(R.id.unionpay_rl);
		payWayItemRl[3] = (RelativeLayout) findViewById(R.id.telephone_charge_rl);
		payWayItemRl[4] = (RelativeLayout) findViewById(R.id.discount_coupon_rl);

		printNumAdd = (ImageView) findViewById(R.id.print_num_add);
		printNumAddll = (LinearLayout) findViewById(R.id.print_num_add_ll);
		printNumReduce = (LinearLayout) findViewById(R.id.print_num_reduce_ll);
		printNumReduceIv = (ImageView) findViewById(R.id.print_num_reduce);
		printNum = (TextView) findViewById(R.id.print_num_et);
		payWayTurnBack = (LinearLayout) findViewById(R.id.pay_way_turnback_ll);
		deliveryBn = (Button) findViewById(R.id.delevery_bn);
		printSelfGet = (Button) findViewById(R.id.print_self_get);
		confirmBn = (Button) findViewById(R.id.confirm_pay_bn);
		printDoubleSideCb = (CheckBox) findViewById(R.id.print_double_side_cb);

		// 返回
		findViewById(R.id.pay_way_close_ll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		// 设置文件标题
		((TextView) findViewById(R.id.tv_document_title))
				.setText("      " + info.file_name);
		// 设置文件类型
		((ImageView) findViewById(R.id.iv_doc_icon))
				.setImageResource(CommentUtil
						.getFileTypeIconId(info.file_extension));

		// 支付方式列表数据
		for (int i = 0; i < payWayNames.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("payWayNames", payWayNames[i]);
			listItem.put("payWayDecs", payWayDecs[i]);
			listItem.put("payWayImgIds", payWayImgIds[i]);
			listItem.put("payWaySelIds", payWaySelIds[i]);
			listItems.add(listItem);
		}

		// 支付方式选择监听器
		OnClickListener payWaySelectListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the clicked row's layout id, which setPayWay maps to an index.
				setPayWay(view.getId());
			}
		};
		// 设置每个支付按钮的点击监听器
		for (int i = 0; i < 5; i++) {
			payWayItemRl[i].setOnClickListener(payWaySelectListener);
		}

		// 每次点击打印份数 +1
		printNumAddll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A blank field is ignored. For example "2" becomes 3, the minus icon turns
				// active, total becomes 3 and the price is fetched again.
				String numStr = printNum.getText().toString();
				if (Text.isEmpty(numStr))
					return;
				int numInt = Integer.parseInt(numStr);
				if (++numInt > 0) {
					printNumReduceIv.setBackgroundResource(R.drawable.z_reduce);
				}
				numStr = String.valueOf(numInt);
				printNum.setText(numStr);
				total = numInt;
				updatePrice();
			}
		});

		// 每次点击打印份数-1
		printNumReduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// For example "2" becomes 1, so the text, total and price update; "1" would become
				// 0, so only the minus icon dims and the count stays at 1.
				String numStr = printNum.getText().toString();
				if (Text.isEmpty(numStr))
					return;
				int numInt = Integer.parseInt(numStr);
				if (--numInt <= 0) {
					printNumReduceIv
							.setBackgroundResource(R.drawable.z_reduce_);
				} else {
					numStr = String.valueOf(numInt);
					printNum.setText(numStr);
					total = numInt;
					updatePrice();
				}
			}
		});

		payWayList = (ListView) findViewById(R.id.pay_way_lv);
		// The adapter builds a second pay-way list whose row clicks change only the radio images,
		// never selectedItem.
		MyAdapter payWayAdapter = new MyAdapter(this);
		payWayList.setAdapter(payWayAdapter);

		printSelfGet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PayWayActivity.this, "云印自取将于近期开放，请留意下一个版本!", Toast.LENGTH_SHORT).show();
			}
		});

		// 设置监听每次选择快递上门的事件方法
		deliveryBn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更新界面总价格
				BigDecimal bd = new BigDecimal(info.express_price);
				tvTotalPrice.setText("￥" + bd.movePointLeft(2));
				// Choosing delivery resets the action and amount to the express values and shows
				// the address section.
				paymentRequest.action = CLOUND_PRINT_EXPRESS;
				paymentRequest.amount = info.express_price;
				isExpress = true;

				findViewById(R.id.name_and_address_ll).setVisibility(
						LinearLayout.VISIBLE);
				printSelfGet.setTextColor(context.getResources().getColor(
						R.color.z_deep_gary_of_pack_up));
				printSelfGet
						.setBackgroundResource(R.drawable.z_print_bg_dark);
				deliveryBn.setTextColor(context.getResources().getColor(
						R.color.z_blue_pay_title));
				deliveryBn
						.setBackgroundResource(R.drawable.z_print_bg_light);

			}
		});

		// 设置返回按钮监听方法
		payWayTurnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				LinearLayout payMailLl = (LinearLayout) findViewById(R.id.pay_mail);
				TextView alertTv = (TextView) findViewById(R.id.mail_alert_text_tv);
				LinearLayout printLl = (LinearLayout) findViewById(R.id.print_way_ll);
				// In state 3 the print section and this back button are hidden and the mail hint
				// is shown; other states do nothing.
				switch (PayWayActivity.this.flag) {
				case 3:

					alertTv.setVisibility(TextView.VISIBLE);
					printLl.setVisibility(LinearLayout.GONE);
					payWayTurnBack.setVisibility(LinearLayout.GONE);
					PayWayActivity.this.flag = PayWayActivity.this.flag - 1;
					return;

				default:
					break;
				}
			}
		});
		// 设置确认按钮
		confirmBn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before check() so that every path carries the file index.
				paymentRequest.file_index = info.file_real_name;
				if (check(paymentRequest)) {

					// 打印请求（不含令牌）
					Say.i(TAG, "action=" + paymentRequest.action + ", amount="
							+ paymentRequest.amount);

					// A zero amount opens no payment screen: SEND mails the file through the logic
					// layer, and any other action only shows the download dialog.
					if (paymentRequest.amount <= 0) {
						// A reference comparison, which matches because action is only ever
						// assigned from the constants.
						if (paymentRequest.action == SEND) {
							CommanUtil.progressDialogShow(pd2, "正在发送");
							SendMailParam param = new SendMailParam();
							param.email = etMailBox.getText().toString();
							param.file_index = info.file_real_name;
							ZenbedorLogicImpl
									.GetInstance()
									.SendMail(param,
											new LogicHandler<SendMailResult>() {
												@Override
												public void onResult(
														final SendMailResult t) {
													if (t.isOk) {
														// The callback thread is not guaranteed to be the UI
														// thread, so the dialog and toast calls are posted
														// with runOnUiThread.
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																pd2.cancel();
																Toast.makeText(
																		PayWayActivity.this,
																		"发送成功，请留意您的邮箱!",
																		Toast.LENGTH_SHORT)
																		.show();
																PayWayActivity.this
																		.finish();
															}
														});
													} else {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																pd2.cancel();
																Toast.makeText(
																		PayWayActivity.this,
																		(Text
																				.isEmpty(t.error) ? "网络错误"
																				: t.error),
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
													}
												}
											});
						} else {
							CommanUtil.progressDialogShow(pd2, "正在下载");
						}
					} else {
						// Index 3 leaves channel at whatever it held before, which is null if it
						// was never set.
						if (selectedItem == 0) {
							paymentRequest.channel = CHANNEL_WECHAT;
						} else if (selectedItem == 1) {
							paymentRequest.channel = CHANNEL_ALIPAY;
						} else if (selectedItem == 2) {
							paymentRequest.channel = CHANNEL_UPMP;
						} else if (selectedItem == 3) {
							// 话费支付不设置渠道
						} else if (selectedItem == 4) {
							paymentRequest.channel = CHANNEL_YHQ;
						}
						// PaymentTask does the network post off the main thread.
						new PaymentTask()
								.execute(new PaymentRequest[] { paymentRequest });
					}

				}
			}
		});

		// 设置是否双面打印
		printDoubleSideCb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The price depends on duplex, so a fresh price is requested on every toggle.
				duplex = printDoubleSideCb.isChecked() ? 1 : 0;
				Say.e(TAG, "duplex=" + duplex);
				updatePrice();
			}
		});

		etMailBox = (EditText) findViewById(R.id.et_mailbox);
		// Prefilled from the stored user profile; check() writes a valid address back.
		etMailBox.setText(UserConfig.mine.email);

		// 设置收件人信息
		((TextView) findViewById(R.id.receiver_phone_num))
				.setText(UserConfig.mine.phone);
		((TextView) findViewById(R.id.receiver_name))
				.setText(UserConfig.mine.user_name);

		// pd covers launching the payment; pd2 covers sending mail and downloading.
		pd = new ProgressDialog(this);
		pd2 = new ProgressDialog(this);

		// Must be found before the page switch below, because OnPriceIsZeroAndNoPrint and the
		// print case write to it.
		tvTotalPrice = (TextView) findViewById(R.id.pay_amount_tv);

		// Defaults to the email page when the extra is missing.
		selectedPage = getIntent().getIntExtra("selectedPage", SHOW_EMAIL);
		setPage(selectedPage);
		// Defaults to the first row's id, which selects index 0.
		setPayWay(getIntent().getIntExtra("selectedPayWay",
				R.id.wechat_pay_rl));
		// 根据传递过来的selectedPage标识进行判断，即哪个界面跳转过来的
		switch (selectedPage) {
		case SHOW_EMAIL:
			paymentRequest.action = SEND;
			OnPriceIsZeroAndNoPrint();
			break;
		case SHOW_DOWNLOAD:
			paymentRequest.action = DOWNLOAD;
			OnPriceIsZeroAndNoPrint();
			break;
		case SHOW_PRINT:
			// 更新界面总价格
			BigDecimal bd = new BigDecimal(info.express_price);
			tvTotalPrice.setText("￥" + bd.movePointLeft(2));
			paymentRequest.action = CLOUND_PRINT_EXPRESS;
			paymentRequest.amount = info.express_price;
			isExpress = true;
			break;
		case SHOW_VIEW:
			paymentRequest.action = DOWNLOAD;
			OnPriceIsZeroAndNoPrint();
			break;
		}
	}

	private void OnPriceIsZeroAndNoPrint() {
		// When the document is marked is_pay, the price is forced to 0 and the pay-way sections
		// are hidden. Confirm then takes the zero-amount path.
		if (info.is_pay) {
			findViewById(R.id.select_pay_way).setVisibility(View.GONE);
			findViewById(R.id.pay_way_ll).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_title)).setText("免费获得");
			// The button text follows the page: send on the email page, download otherwise.
			confirmBn.setText(selectedPage == SHOW_EMAIL ? "确认发送" : "确认下载");
			// Overwrites info.get_price, so every later read of it sees 0.
			info.get_price = 0;
		}
		// For example a get_price of 300 gives an amount of 300 and the text ￥3.00.
		paymentRequest.amount = info.get_price;
		BigDecimal bd = new BigDecimal(info.get_price);
		tvTotalPrice.setText("￥" + bd.movePointLeft(2));
	}

	/**
	 * The parameter shadows the field flag. Unknown codes change no visibility.
	 */
	private void setPage(int flag) {
		LinearLayout payMailLl = (LinearLayout) findViewById(R.id.pay_mail);
		TextView alertTv = (TextView) findViewById(R.id.mail_alert_text_tv);
		TextView viewlertTv = (TextView) findViewById(R.id.view_alert_text_tv);
		LinearLayout printLl = (LinearLayout) findViewById(R.id.print_way_ll);
		switch (flag) {
		case SHOW_EMAIL:
			payMailLl.setVisibility(LinearLayout.VISIBLE);
			break;
		case SHOW_DOWNLOAD:
			payMailLl.setVisibility(LinearLayout.GONE);
			alertTv.setVisibility(TextView.VISIBLE);
			break;
		case SHOW_PRINT:
			// 隐藏提示文字,显示打印界面
			alertTv.setVisibility(TextView.GONE); // 隐藏界面
			printLl.setVisibility(LinearLayout.VISIBLE);
			break;
		case SHOW_VIEW:
			payMailLl.setVisibility(LinearLayout.GONE);
			viewlertTv.setVisibility(TextView.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the page-specific request fields. It returns false only for an invalid email or an
	 * unknown page code.
	 */
	private boolean check(PaymentRequest paymentRequest) {
		boolean flag = false;
		switch (selectedPage) {
		case SHOW_EMAIL:
			String email = etMailBox.getText().toString();
			if (Text.isEmail(email)) {
				// A valid address is saved to the user profile and persisted before the request
				// uses it.
				UserConfig.mine.email = email;
				CommanUtil.localStore(App.context.editor);
				paymentRequest.email = email;
				flag = true;
			} else {
				Toast.makeText(context, "请填写正确的邮箱格式", Toast.LENGTH_SHORT).show();
			}
			break;
		case SHOW_DOWNLOAD:
			flag = true;
			break;
		case SHOW_VIEW:
			flag = true;
			break;
		case SHOW_PRINT:
			paymentRequest.phone = ((TextView) findViewById(R.id.receiver_phone_num))
					.getText().toString();
			paymentRequest.receiver_name = ((TextView) findViewById(R.id.receiver_name))
					.getText().toString();
			paymentRequest.address = ((TextView) findViewById(R.id.receive_address))
					.getText().toString();
			// The store id is always the fixed value "10001".
			paymentRequest.store_id = "10001";
			// Copies and duplex are copied here at confirm time, so the latest values are sent.
			paymentRequest.total = total;
			paymentRequest.duplex = duplex;
			flag = true;
			break;
		}
		return flag;
	}

	// 设置支付方式
	private void setPayWay(int id) {
		// The previous button is cleared first. For example, with selectedItem 0 a click on the
		// second row clears button 0, marks button 1 and sets selectedItem to 1.
		payWaySelectRb[selectedItem].setBackgroundResource(R.drawable.z_unselect);
		switch (id) {
		case R.id.wechat_pay_rl:
			payWaySelectRb[0].setBackgroundResource(R.drawable.z_selected);
			selectedItem = 0;
			break;
		case R.id.alipay_rl:
			payWaySelectRb[1].setBackgroundResource(R.drawable.z_selected);
			selectedItem = 1;
			break;
		case R.id.unionpay_rl:
			payWaySelectRb[2].setBackgroundResource(R.drawable.z_selected);
			selectedItem = 2;
			break;
		case R.id.telephone_charge_rl:
			payWaySelectRb[3].setBackgroundResource(R.drawable.z_selected);
			selectedItem = 3;
			break;
		case R.id.discount_coupon_rl:
			payWaySelectRb[4].setBackgroundResource(R.drawable.z_selected);
			selectedItem = 4;
			break;
		// An unknown id clears the old mark but leaves selectedItem unchanged.
		default:
			break;
		}
	}

	// 支付结果返回信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dismissed for every request code, including the result-screen return.
		pd.cancel();
		if (requestCode == REQUEST_CODE_PAYMENT) {

			ClientPayResultParam param = new ClientPayResultParam();
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");

				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息

				param.pay_result = result;
				// For example error "fail" and extra "x" give "fail[x]".
				param.error_log = errorMsg + "[" + extraMsg + "]";
				param.order_no = orderNumber;
				Intent intent = new Intent(PayWayActivity.this,
						PaymentResultActivity.class);
				intent.putExtra("docInfo", info);
				intent.putExtra("amount", paymentRequest.amount);
				// Success shows the result screen, returns 65535 to the caller and closes. Failure
				// opens the result screen with code 255, so this activity stays open until that
				// screen returns.
				if ("success".equals(result)) {
					intent.putExtra("success", true);
					startActivity(intent);
					setResult(65535);
					finish();
				} else {
					intent.putExtra("success", false);
					// 将失败的详细信息传递过去
					startActivityForResult(intent, 255);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel records only the result; order_no stays unset.
				param.pay_result = "cancel";
			}

			// Reached for any result code on the payment request; an unmatched code sends an empty
			// param.
			ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
			logic.ClientPayResult(param,
					new LogicHandler<ClientPayResultResult>() {
						@Override
						public void onResult(ClientPayResultResult t) {
							Say.i(TAG, "ClientPayResult isOk=" + t.isOk);
							if (t.isOk) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
						}
					});
		} else if (requestCode == 255 && 240 != resultCode) {
			// The result screen returning any code other than 240 closes this activity; 240 keeps
			// it open.
			finish();
		}
	}

	/**
	 * Asks the logic layer for both prices at the current duplex and total. The callback stores
	 * them in info and hands the UI update to the handler through message 15.
	 */
	private void updatePrice() {
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		GetPrintPriceParam param = new GetPrintPriceParam();

		param.duplex = duplex;
		param.total = total;
		param.file_index = info.file_real_name;

		logic.GetPrintPrice(param, new LogicHandler<GetPrintPriceResult>() {
			@Override
			public void onResult(GetPrintPriceResult t) {
				// 更新数据
				info.express_price = t.express_price;
				info.buffet_price = t.buffet_price;
				// 发送更新UI的消息
				handler.sendEmptyMessage(15);
			}
		});
	}

	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		private Order order; // the reply read as an order; null when the post or the parse failed

		@Override
		protected void onPreExecute() {
			// Blocks repeated confirms until onPostExecute runs.
			confirmBn.setClickable(false);
			CommanUtil.progressDialogShow(pd, "正在启动支付服务");
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];
			String data = null;
			// 创建Gson对象
			Gson gson = new Gson();
			// 将Java对象转换为json字符串
			String json = gson.toJson(paymentRequest);
			// Only the length is logged because the JSON includes xztoken.
			Say.e("json", "length=" + json.length());
			try {
				// Blocking network call, allowed here because doInBackground runs off the main
				// thread. If the post or parse throws, order stays null and orderNumber keeps its
				// old value.
				data = postJson(DefList.PayUrl, json);
				order = new Gson().fromJson(data, Order.class);
				orderNumber = order.order_no;
			} catch (Exception e) {
				Say.e(TAG, "doInBackground", e);
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			confirmBn.setClickable(true);
			Say.d(TAG, "charge ret received = " + (data != null));
			// The raw reply is stored even when no order was parsed.
			chargeString = data;
			// Without an order number no charge was made: the error is shown and no payment starts.
			if (order == null || order.order_no == null) {
				pd.cancel();
				Toast.makeText(PayWayActivity.this,
						(order == null || Text.isEmpty(order.error) ? "网络错误" : order.error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Targets an activity inside this app's own package, passes the raw reply as the
			// charge extra, and expects the result under REQUEST_CODE_PAYMENT.
			Intent intent = new Intent();
			String packageName = getPackageName();
			ComponentName componentName = new ComponentName(packageName,
					packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);

			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
			startActivityForResult(intent, REQUEST_CODE_PAYMENT);

		}
	}

	/**
	 * Joins the non-empty parts with newlines; for example ("A", "", "c") gives "A\nc". A null
	 * msg1 or msg2 throws on length().
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (msg2.length() != 0) {
			str += "\n" + msg2;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * Gson writes these public fields by name into the posted JSON. xztoken is read from
	 * UserConfig once, when the single instance is created with the activity.
	 */
	class PaymentRequest {
		public String action;
		public String phone;
		public int total;
		public int duplex;
		public int amount;
		public String channel;
		public String email; // 接收文档邮箱地址

		public String xztoken = UserConfig.xztoken;

		public String store_id;
		public String receiver_name; // 用户真实姓名
		public String address;

		public String file_index;
	}

	/**
	 * Blocks the calling thread and returns the body text whatever the HTTP status is. An
	 * IOException propagates to the caller's catch.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType mediaType = MediaType
				.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(mediaType, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}

	/**
	 * Gson fills these fields by matching names, and keys absent from the reply stay null.
	 */
	class Order {
		public String order_no;
		public String error;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			// 根据context获得布局填充器
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the map at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			final ViewHoler holer;
			// A recycled row reuses the holder stored in its tag instead of calling findViewById
			// again.
			if (converView == null) {
				holer = new ViewHoler();
				// 根据布局打造view
				converView = mInflater.inflate(R.layout.z_pay_way_item, null);
				holer.imageView = (ImageView) converView
						.findViewById(R.id.pay_way_iv);
				holer.nameTv = (TextView) converView
						.findViewById(R.id.pay_way_name_tv);
				holer.descTv = (TextView) converView
						.findViewById(R.id.pay_way_desc);
				holer.radioBn = (RadioButton) converView
						.findViewById(R.id.pay_way_rb);
				converView.setTag(holer);
			} else {
				holer = (ViewHoler) converView.getTag();
			}

			// 设置item背景
			if (position == 0) {
				converView
						.setBackgroundResource(R.drawable.z_pay_item_top_circle);
			} else if (position == payWayNames.length - 1) {
				converView
						.setBackgroundResource(R.drawable.z_pay_item_bottom_circle);
			}
			// 为控件赋值
			holer.imageView.setBackgroundResource(payWayImgIds[position]);
			holer.nameTv.setText(payWayNames[position]);
			holer.descTv.setText(payWayDecs[position]);
			holer.radioBn.setBackgroundResource(payWaySelIds[position]);

			// Overwrites the radio's id with its position.
			holer.radioBn.setId(position);

			// Each getView call appends to the list, so a recycled row's radio can appear more
			// than once; the click loop clears every entry collected.
			radioList.add(holer.radioBn);
			// 为条目设置选择监听器
			converView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					//先将所有齐全设为未选择，再单独设置选中状态
					Say.e("size", String.valueOf(radioList.size()));
					for (int i = 0; i < radioList.size(); i++) {
						radioList.get(i).setChecked(false);
						radioList.get(i).setBackgroundResource(
								R.drawable.z_unselect);

					}
					// Marks only this row and leaves selectedItem untouched.
					holer.radioBn.setChecked(true);
					holer.radioBn.setBackgroundResource(R.drawable.z_selected);
					Say.e("position", String.valueOf(position));
				}
			});

			return converView;
		}
	}

	static class ViewHoler {
		public ImageView imageView;
		public TextView nameTv;
		public TextView descTv;
		public RadioButton radioBn;
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 15:// 更新打印价格
				// For example an express_price of 800 shows ￥8.00 and sets amount to 800.
				if (isExpress) {
					// 更新界面总价格
					BigDecimal bd = new BigDecimal(info.express_price);
					tvTotalPrice.setText("￥" + bd.movePointLeft(2));
					paymentRequest.action = CLOUND_PRINT_EXPRESS;
					paymentRequest.amount = info.express_price;
					isExpress = true;
				} else {
					// 更新界面总价格
					BigDecimal bd = new BigDecimal(info.buffet_price);
					tvTotalPrice.setText("￥" + bd.movePointLeft(2));
					paymentRequest.action = CLOUND_PRINT_BUFFET;
					paymentRequest.amount = info.buffet_price;
					isExpress = false;
				}
				break;
			}

			// Every message counts as handled, including codes other than 15.
			return true;
		}
	});

}
