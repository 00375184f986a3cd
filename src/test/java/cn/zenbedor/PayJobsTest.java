/*
 * Drives the buy flow end to end against the backend the tests run: a seller and a buyer sign up,
 * the seller publishes a priced document, and the buyer opens its detail screen and picks send,
 * download, view or print to reach PayWayActivity. payAndAnswer confirms there, waits for the
 * charge intent aimed at WXPayEntryActivity, runs that activity and hands its result back to the
 * pay screen; the test then follows the next started screen and checks the order the server
 * recorded. Server data is read only while holding the server.data lock. Billing.setPaid picks a
 * failed or successful payment answer and is reset after every test.
 */
package cn.zenbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenbedor.mw.activity.PayWayActivity;
import cn.zenbedor.wxapi.Billing;
import cn.zenbedor.wxapi.WXPayEntryActivity;

import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.PaymentResultActivity;
import com.sybelix.UserConfig;
import com.zenbedor.logic.model.DocumentInfo;
import com.zenbedor.logic.results.LoginResult;

import backend.Data;

/** Jobs of issue #9: paying for a document (send, download, view) and cloud print. */
public class PayJobsTest extends AppTestBase {
	/**
	 * Intent extra that must carry the server's order number in the charge sent out for payment.
	 */
	private static final String CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	private LoginResult seller, buyer;

	/** The seller publishes in each test; the buyer is logged in. */
	@Before
	public void users() {
		// The seller signs up first and the buyer second; order checks expect the buyer's userid,
		// so the order of these calls matters.
		seller = signUp("13700000001", "abc12345");
		buyer = signUp("13700000002", "abc12345");
	}

	@After
	public void unpaid() {
		// Without this reset, a test that set a successful answer would make the next test's
		// payments succeed too.
		Billing.setPaid(false);
	}

	@Test
	public void downloadOrderGoesByTheChosenWayAndTheUnpaidAnswerIsShown() {
		// Prices are in cents: 150 shows as ￥1.50 on the detail and pay screens and as ￥1.5 on the
		// result screen.
		Data.Doc doc = publish(seller, "概率论习题", 150);
		DocumentDetail detail = detail(doc);
		assertEquals("￥1.50", text(detail, R.id.tv_price));
		detail.findViewById(R.id.bt_download).performClick();
		PayWayActivity payWay = follow();
		List<String> shown = texts(payWay);
		assertTrue(shown.toString(), shown.contains("      概率论习题") && shown.contains("￥1.50")
				&& shown.contains("支付完成后即可获取该文档"));
		// Choosing this row records the channel "alipay"; the send test, which picks no way, gets
		// "wx".
		payWay.findViewById(R.id.alipay_rl).performClick();
		Intent charge = payAndAnswer(payWay);

		Data.Order order = order();
		assertEquals("download", order.action);
		assertEquals(150, order.amount);
		assertEquals("alipay", order.channel);
		assertEquals(doc.fileIndex, order.fileIndex);
		assertEquals(buyer.user.userid, order.userId);
		assertTrue(charge.getStringExtra(CHARGE).contains(order.orderNo));
		PaymentResultActivity result = follow();
		shown = texts(result);
		assertTrue(shown.toString(), shown.contains("支付失败") && shown.contains("￥1.5") && shown.contains("重新支付"));
		// The order's status is set on the server after the answer arrives, so it is polled; an
		// unpaid answer ends as "fail" and leaves paidBy without the buyer.
		waitFor(() -> "fail".equals(status(order)));
		synchronized (server.data) {
			assertFalse(doc.paidBy.contains(buyer.user.userid));
		}

		// "重新支付" keeps the pay screen for another order; closing the result screen closes it
		result.findViewById(R.id.bt_button).performClick();
		// Robolectric does not pass results between activities by itself, so the result screen's
		// code is handed to the pay screen by hand; after the retry button the pay screen stays
		// open for a second order.
		shadowOf(payWay).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), null);
		assertFalse(payWay.isFinishing());
		payAndAnswer(payWay);
		PaymentResultActivity again = follow();
		// The other button closes the result screen, and the result it sets makes the pay screen
		// finish as well; two orders now exist on the server.
		again.findViewById(R.id.bt_right).performClick();
		shadowOf(payWay).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), null);
		assertTrue(payWay.isFinishing());
		synchronized (server.data) {
			assertEquals(2, server.data.orders.size());
		}
	}

	@Test
	public void viewPaidThroughTheStandInMakesTheDocumentTheBuyersAndItsDownloadGoesThrough() {
		Data.Doc doc = publish(seller, "线代笔记", 150);
		DocumentDetail detail = detail(doc);
		detail.findViewById(R.id.bt_view).performClick();
		PayWayActivity payWay = follow();
		assertTrue(texts(payWay).contains("支付完成后即可查看全部页面"));
		assertFalse(texts(payWay).contains("支付完成后即可获取该文档"));
		// Set before confirming so the payment answer is a success.
		Billing.setPaid(true);
		payAndAnswer(payWay);
		assertTrue(payWay.isFinishing());
		// After a success the pay screen finishes with result code 65535 and the result screen
		// follows.
		assertEquals(65535, shadowOf(payWay).getResultCode());
		PaymentResultActivity result = follow();
		List<String> shown = texts(result);
		assertTrue(shown.toString(), shown.contains("支付成功") && shown.contains("完成"));
		waitFor(() -> "success".equals(status(order())));
		synchronized (server.data) {
			assertTrue(doc.paidBy.contains(buyer.user.userid));
		}

		// A fresh detail screen for the now-paid document downloads directly: the server counts
		// one download, no pay screen starts, and the PDF is saved under zenbedor/file_download
		// with the title as its name.
		DocumentDetail again = detail(doc);
		again.findViewById(R.id.bt_download).performClick();
		waitFor(() -> {
			synchronized (server.data) {
				return doc.downs == 1;
			}
		});
		assertNull(nextStarted());
		File pdf = new File(Environment.getExternalStorageDirectory(), "zenbedor/file_download/线代笔记.pdf");
		waitFor(pdf::exists);
	}

	@Test
	public void sendOrderCarriesTheCheckedMailbox() {
		Data.Doc doc = publish(seller, "英语作文范文", 200);
		// The stored mailbox pre-fills the pay screen's mail field.
		UserConfig.mine.email = "buyer@example.com";
		DocumentDetail detail = detail(doc);
		detail.findViewById(R.id.bt_sent).performClick();
		PayWayActivity payWay = follow();
		EditText mail = payWay.findViewById(R.id.et_mailbox);
		assertEquals("buyer@example.com", mail.getText().toString());
		assertEquals("￥2.00", text(payWay, R.id.pay_amount_tv));

		// A malformed address is refused on the phone with a toast, and no payment starts.
		mail.setText("not-a-mail");
		payWay.findViewById(R.id.confirm_pay_bn).performClick();
		assertEquals("请填写正确的邮箱格式", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		mail.setText("me@example.com");
		payAndAnswer(payWay);
		Data.Order order = order();
		assertEquals("send", order.action);
		assertEquals("me@example.com", order.email);
		assertEquals("wx", order.channel);
		assertEquals(200, order.amount);
		// The address typed on the pay screen also replaces the user's stored mailbox.
		assertEquals("me@example.com", UserConfig.mine.email);
	}

	@Test
	public void cloudPrintIsPricedByCopiesAndDuplexAndOrderedForDelivery() throws Exception {
		Data.Doc doc = publish(seller, "物理实验报告", 150);
		DocumentDetail detail = detail(doc);
		// The detail screen's private info field is changed by reflection so the same document can
		// be tried as an archive and as a PDF.
		Field field = DocumentDetail.class.getDeclaredField("info");
		field.setAccessible(true);
		DocumentInfo info = (DocumentInfo) field.get(detail);
		info.file_extension = "rar";
		detail.findViewById(R.id.bt_print).performClick();
		assertEquals("亲，压缩包不能打印！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		info.file_extension = "pdf";
		detail.findViewById(R.id.bt_print).performClick();
		PayWayActivity payWay = follow();

		// one page, one copy: 0.20 print + 1.50 document + 5.00 delivery
		TextView price = payWay.findViewById(R.id.pay_amount_tv);
		assertEquals("￥6.70", price.getText().toString());
		// Reducing below one copy is ignored; the count stays at 1.
		payWay.findViewById(R.id.print_num_reduce_ll).performClick();
		assertEquals("1", text(payWay, R.id.print_num_et));
		payWay.findViewById(R.id.print_num_add_ll).performClick();
		// The price is recomputed after the click, so it is polled: a second copy adds 0.20 (6.70
		// → 6.90) and duplex adds another 0.20 (→ 7.10).
		waitFor(() -> "￥6.90".equals(price.getText().toString()));
		payWay.findViewById(R.id.print_double_side_cb).performClick();
		waitFor(() -> "￥7.10".equals(price.getText().toString()));
		// Self pickup is not offered; the click only shows a toast and delivery stays selected.
		payWay.findViewById(R.id.print_self_get).performClick();
		assertEquals("云印自取将于近期开放，请留意下一个版本!", ShadowToast.getTextOfLatestToast());

		((EditText) payWay.findViewById(R.id.receiver_name)).setText("王同学");
		// The receiver's phone is pre-filled with the buyer's number.
		assertEquals("13700000002", text(payWay, R.id.receiver_phone_num));
		((EditText) payWay.findViewById(R.id.receive_address)).setText("北江大学 3号宿舍楼 201");
		payAndAnswer(payWay);
		Data.Order order = order();
		assertEquals("express", order.action);
		// 710 cents is the ￥7.10 shown; total holds the copy count 2 and duplex the checked box as
		// 1.
		assertEquals(710, order.amount);
		assertEquals(2, order.total);
		assertEquals(1, order.duplex);
		assertEquals("10001", order.storeId);
		assertEquals("王同学", order.receiverName);
		assertEquals("13700000002", order.phone);
		assertEquals("北江大学 3号宿舍楼 201", order.address);
		assertTrue(texts((Activity) follow()).contains("支付失败"));
	}

	@Test
	public void aChargeNotMadeIsShownAndStartsNoPayment() {
		Data.Doc doc = publish(seller, "电路分析", 150);
		detail(doc).findViewById(R.id.bt_print).performClick();
		PayWayActivity payWay = follow();
		// no address: the server makes no order
		payWay.findViewById(R.id.confirm_pay_bn).performClick();
		waitFor(() -> "请填写收货地址和电话".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
		// The progress dialog opened by the confirm click is closed again after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// no server
		((EditText) payWay.findViewById(R.id.receive_address)).setText("北江大学 3号宿舍楼 201");
		// With the server stopped the request fails, and the same screen shows a network error
		// instead of starting a payment.
		server.stop();
		payWay.findViewById(R.id.confirm_pay_bn).performClick();
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFreeDocumentTheServerDoesNotMarkPaidIsSentWithoutPayment() throws Exception {
		Data.Doc doc = publish(seller, "高数公式表", 0);
		UserConfig.mine.email = "buyer@example.com";
		DocumentDetail detail = detail(doc);
		Field field = DocumentDetail.class.getDeclaredField("info");
		field.setAccessible(true);
		((DocumentInfo) field.get(detail)).is_pay = false;
		detail.findViewById(R.id.bt_sent).performClick();
		PayWayActivity payWay = follow();
		assertEquals("￥0.00", text(payWay, R.id.pay_amount_tv));
		payWay.findViewById(R.id.confirm_pay_bn).performClick();
		// With nothing to pay, the screen sends the mail itself and finishes; the server records
		// the mail and no order.
		waitFor(payWay::isFinishing);
		assertEquals("发送成功，请留意您的邮箱!", ShadowToast.getTextOfLatestToast());
		synchronized (server.data) {
			assertEquals("buyer@example.com", server.data.mails.get(0).email);
			assertTrue(server.data.orders.isEmpty());
		}
	}

	/** Confirms on the pay screen and hands it the billing stand-in's answer to the payment it starts. */
	private Intent payAndAnswer(PayWayActivity payWay) {
		payWay.findViewById(R.id.confirm_pay_bn).performClick();
		// One-slot array so the polling lambda can keep the intent it found.
		Intent[] charge = new Intent[1];
		waitFor(() -> (charge[0] = nextStarted()) != null);
		// Every way of paying is expected to start WXPayEntryActivity with the charge.
		assertEquals(WXPayEntryActivity.class.getName(), charge[0].getComponent().getClassName());
		Activity standIn = start(WXPayEntryActivity.class, charge[0]);
		// That activity's result code and intent are delivered to the pay screen by hand, as
		// Robolectric does not do it.
		shadowOf(payWay).receiveResult(charge[0], shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
		return charge[0];
	}

	/**
	 * Each test here makes exactly one order before calling this; a second order fails the check
	 * instead of picking one.
	 */
	private Data.Order order() {
		synchronized (server.data) {
			assertEquals(1, server.data.orders.size());
			return server.data.orders.values().iterator().next();
		}
	}

	/**
	 * The status is read under the lock because the server changes it while the test polls.
	 */
	private String status(Data.Order order) {
		synchronized (server.data) {
			return order.status;
		}
	}
}
