/*
 * Robolectric tests of the Discover tab and the screens it opens (cloud bag, time machine,
 * scanner), each run as a freshly signed-up user against the test server in server.data. history()
 * builds a record of 16 actions through the ZenbedorLogic singleton: 14 downloads, a send and then
 * a print. The time-machine tests then find each tab's ListView by the tab number held in the high
 * bits of its adapter's item ids (list/find) and build rows off-screen with row(). Checks that
 * read server.data hold its lock while they do.
 */
package cn.zenbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fendabex.helloxz.CloudBag;
import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.SelecteFolder;
import com.fendabex.helloxz.TimeMachine;
import com.fendabex.helloxz.view.ScrollToBottomListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.DownloadFileParam;
import com.zenbedor.logic.params.SendMailParam;
import com.zenbedor.logic.params.XZPrintParam;
import com.zenbedor.logic.results.DownloadFileResult;
import com.zenbedor.logic.results.LoginResult;
import com.zenbedor.logic.results.SendMailResult;
import com.zenbedor.logic.results.XZPrintResult;
import com.zxing.activity.CaptureActivity;

import backend.Data;

/** Issue 11: the Discover page and what it opens: the cloud bag, the time machine and the scanner. */
public class DiscoverJobsTest extends AppTestBase {

	/**
	 * Native graphics gives the Bitmap real pixels, so compress writes an actual PNG image that
	 * the scanner can decode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void discoverOpensCloudBagTimeMachineAndScanner() throws Exception {
		signUp("13800000001", "secret1");
		Activity explore = mainTab(R.id.fl_discover);
		// The Discover page must show both entry labels before its buttons are tried.
		assertTrue(texts(explore).containsAll(List.of("云书包", "时光机")));
		explore.findViewById(R.id.bt_cloud_bag).performClick();
		assertEquals(CloudBag.class.getName(), nextStarted().getComponent().getClassName());
		explore.findViewById(R.id.bt_time_machine).performClick();
		assertEquals(TimeMachine.class.getName(), nextStarted().getComponent().getClassName());

		// the scanner reads a QR code made here from text of our own
		String text = "h11 扫一扫 " + System.nanoTime();
		// The temp file is deleted in the finally block below, even when an assertion fails.
		File png = File.createTempFile("scan", ".png");
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// The text holds Chinese characters, so the writer is told to use UTF-8; ZXing's default
		// ISO-8859-1 cannot encode them.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				// A true module in the BitMatrix is a dark square, so each of the 300×300 pixels
				// becomes black or white.
				bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The image path is set as the scan.image property only around the tap and is cleared in
		// finally, so no later test sees it.
		System.setProperty("scan.image", png.getPath());
		try {
			explore.findViewById(R.id.bt_right).performClick();
			Activity scanner = follow();
			assertEquals(CaptureActivity.class, scanner.getClass());
			// The scanner passes only if the unique text, including the nanoTime suffix, is shown
			// on its screen.
			assertTrue(texts(scanner).contains(text));
		} finally {
			System.clearProperty("scan.image");
			png.delete();
		}
	}

	@Test
	public void timeMachineShowsEachTabFifteenAPageAndTitleOpensDetail() {
		// history() leaves 16 entries for this user, one more than the first page of 15 asserted
		// below.
		Data.Doc doc = history();
		Activity tm = openTimeMachine();
		waitFor(() -> list(tm, 0) != null && list(tm, 0).getCount() == 15);
		// 14 downloads, a send and a print: the newest first, 15 on the first page
		ListView recent = list(tm, 0);
		List<String> first = texts(row(recent, 0));
		// The print was made last, so the newest row 0 is the print of 线性代数笔记.
		assertTrue(first.toString(), first.containsAll(List.of("线性代数笔记", "已预约打印")));
		// The three arrays run in parallel: entry t is the label, the row count and the radio
		// button of list tab t + 1.
		String[] tabs = { "已发送至 me@example.com", "已下载", "已预约打印" };
		int[] counts = { 1, 14, 1 };
		int[] buttons = { R.id.rb_sent, R.id.rb_download, R.id.rb_cloud_print };
		// The one-slot array lets the waitFor lambda store the list it found, because a lambda
		// cannot assign a local variable.
		ListView[] shown = new ListView[1];
		for (int t = 0; t < 3; t++) {
			tm.findViewById(buttons[t]).performClick();
			// The loop variable changes each pass, so tab is copied into an effectively final
			// local that the lambda can capture.
			int tab = t + 1;
			waitFor(() -> (shown[0] = list(tm, tab)) != null && shown[0].getCount() == counts[tab - 1]);
			assertTrue(texts(row(shown[0], 0)).contains(tabs[t]));
		}
		// Newest first, the rows are print (0), send (1) and then downloads (2 on), so row 3 is a
		// download of doc and opens it.
		row(recent, 3).findViewById(R.id.title1).performClick();
		Intent detail = nextStarted();
		assertEquals(DocumentDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(doc.id, detail.getIntExtra("fileId", -1));
		// a row the list reuses shows and opens its own entry (the send, of another document)
		View reused = recent.getAdapter().getView(1, row(recent, 0), recent);
		assertTrue(texts(reused).containsAll(List.of("概率论讲义", "已发送至 me@example.com")));
		reused.findViewById(R.id.title1).performClick();
		assertEquals("概率论讲义", server.data.docById(nextStarted().getIntExtra("fileId", -1)).title);
	}

	@Test
	public void timeMachinePagesOnAfterAnotherTabReachedItsEnd() {
		history();
		Activity tm = openTimeMachine();
		waitFor(() -> list(tm, 0) != null && list(tm, 0).getCount() == 15);
		// The activity's private scroll listener is called directly below, so no real scroll
		// gesture is needed.
		ScrollToBottomListener bottom = ReflectionHelpers.getField(tm, "scrollListener");
		// the sent tab holds its only entry: scrolled to its end, it finds no more
		tm.findViewById(R.id.rb_sent).performClick();
		ListView[] sent = new ListView[1];
		// The sent tab holds just one entry, which is already its whole data set.
		waitFor(() -> (sent[0] = list(tm, 1)) != null && sent[0].getCount() == 1);
		quiet(() -> {
			// An idle scroll state is the event on which the listener asks for the next page.
			bottom.onScrollStateChanged(sent[0], AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return null;
		});
		idle();
		// the recent tab still loads its second page, which is not taken for the end of the data
		tm.findViewById(R.id.rb_recent).performClick();
		ListView recent = list(tm, 0);
		// Selecting row 14, the last of the 15 loaded, and laying out brings the list's bottom
		// into view for the listener.
		recent.setSelection(14);
		layout(tm);
		quiet(() -> {
			bottom.onScrollStateChanged(recent, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return null;
		});
		// 16 means the second page, holding the one remaining entry, was appended.
		waitFor(() -> recent.getCount() == 16);
		assertNotEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeMachineRowRatesCommentsAndAppeals() {
		Data.Doc doc = history();
		Activity tm = openTimeMachine();
		waitFor(() -> list(tm, 0) != null && list(tm, 0).getCount() > 0);
		View row = row(list(tm, 0), 0);
		// Expanding the row is what makes its commit button visible.
		row.findViewById(R.id.cb_expend).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.bt_commit).getVisibility());

		// an empty comment is refused on the spot
		row.findViewById(R.id.bt_commit).performClick();
		assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());

		((RatingBar) row.findViewById(R.id.rtb_rate)).setRating(4);
		((EditText) row.findViewById(R.id.et_comment)).setText("讲得很清楚");
		row.findViewById(R.id.bt_commit).performClick();
		// the wait dialog shows while the comment is on its way and goes with the answer
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		waitFor(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());
		// After a successful comment the commit button is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.bt_commit).getVisibility());

		row.findViewById(R.id.cb_expend).performClick();
		// The appeal radio button switches the row from commenting to appealing, with its own text
		// field.
		row.findViewById(R.id.rb_appeal).performClick();
		((EditText) row.findViewById(R.id.et_appeal)).setText("打印件缺页");
		row.findViewById(R.id.bt_commit).performClick();
		waitFor(() -> "申诉提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The lock on server.data is held while both records are read.
		synchronized (server.data) {
			// The comment was sent first, so it is at index 0 and the appeal at index 1.
			assertEquals(2, server.data.comments.size());
			Data.Comment comment = server.data.comments.get(0), appeal = server.data.comments.get(1);
			assertEquals("讲得很清楚", comment.content);
			assertEquals(4f, comment.rate, 0);
			assertEquals(doc.id, comment.docId);
			assertEquals("打印件缺页", appeal.content);
			// No rating goes with an appeal, so its rate stays 0.
			assertEquals(0f, appeal.rate, 0);
		}
	}

	@Test
	public void cloudBagKeepsDocumentsAddedFromDetail() {
		LoginResult me = signUp("13800000003", "secret3");
		Data.Doc doc = publish(me, "概率论讲义", 0);
		Activity detail = detail(doc);
		detail.findViewById(R.id.bt_right).performClick();
		// The detail's right button opens the menu that holds the add-to-cloud-bag entry.
		detail.findViewById(R.id.ll_cloud_bag).performClick();
		assertEquals("已加入书包", ShadowToast.getTextOfLatestToast());
		// The bag lives in shared preferences as the string set doc_id_list, one member "doc_info"
		// + fileIndex per document.
		assertTrue(App.context.sharedPreferences.getStringSet("doc_id_list", null).contains("doc_info" + doc.fileIndex));

		mainTab(R.id.fl_discover).findViewById(R.id.bt_cloud_bag).performClick();
		Activity bag = follow();
		ListView files = (ListView) bag.findViewById(R.id.lv_files);
		// Only the one document added above is in the bag.
		assertEquals(1, files.getAdapter().getCount());
		View row = row(files, 0);
		assertTrue(texts(row).contains("概率论讲义"));
		row.findViewById(R.id.ll_desc).performClick();
		Intent again = nextStarted();
		assertEquals(DocumentDetail.class.getName(), again.getComponent().getClassName());
		assertEquals(doc.id, again.getIntExtra("fileId", -1));

		// note and delete show their dialogs; move opens the folder list, whose cancel closes it
		// (a document, so it takes a note and is deleted as a file)
		row.findViewById(R.id.bt_note).performClick();
		assertDialog(bag.getString(R.string.l_add_note));
		ShadowDialog.getLatestDialog().dismiss();
		row.findViewById(R.id.bt_del).performClick();
		assertDialog(bag.getString(R.string.l_file_del_tip));
		ShadowDialog.getLatestDialog().dismiss();
		row.findViewById(R.id.bt_move).performClick();
		Activity folders = follow();
		assertEquals(SelecteFolder.class, folders.getClass());
		// The folder chooser lists 20 folders.
		assertEquals(20, ((ListView) folders.findViewById(R.id.lv_folders)).getAdapter().getCount());
		// The right title button is the cancel, and it finishes the chooser.
		folders.findViewById(R.id.tv_right).performClick();
		assertTrue(folders.isFinishing());
	}

	/**
	 * Checks that the newest dialog is showing and that its tv_content text is one of the given
	 * titles; a failure message shows the actual text.
	 */
	private static void assertDialog(String... titles) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String title = ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
		assertTrue(title, List.of(titles).contains(title));
	}

	/**
	 * A user who owns a document, has downloaded it 14 times, sent another (概率论讲义) to an e-mail
	 * address and reserved a print of the first (the print last).
	 */
	private Data.Doc history() {
		// Each test signs up with its own phone number.
		LoginResult me = signUp("13800000002", "secret2");
		Data.Doc doc = publish(me, "线性代数笔记", 0);
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		// Each of the 14 downloads is made through the logic layer and must answer isOk.
		for (int n = 0; n < 14; n++) {
			DownloadFileParam p = new DownloadFileParam();
			p.file_index = doc.fileIndex;
			assertTrue(call((LogicHandler<DownloadFileResult> h) -> logic.DownloadFile(p, h)).isOk);
		}
		SendMailParam mail = new SendMailParam();
		// The mail goes out for a second document, so the sent tab names a different title from
		// the other tabs.
		mail.file_index = publish(me, "概率论讲义", 0).fileIndex;
		mail.email = "me@example.com";
		assertTrue(call((LogicHandler<SendMailResult> h) -> logic.SendMail(mail, h)).isOk);
		XZPrintParam print = new XZPrintParam();
		print.file_index = doc.fileIndex;
		// The print comes last, so it is the newest entry and heads the recent tab.
		assertTrue(call((LogicHandler<XZPrintResult> h) -> logic.XZPrint(print, h)).isOk);
		return doc;
	}

	private Activity openTimeMachine() {
		mainTab(R.id.fl_discover).findViewById(R.id.bt_time_machine).performClick();
		return follow();
	}

	/** The list of tab 0..3 (recent, sent, downloaded, cloud print) once the pager has built it. */
	private static ListView list(Activity a, int tab) {
		// Laying out first lets the pager build its pages before the view tree is searched.
		layout(a);
		List<ListView> lists = new ArrayList<ListView>();
		find(a.getWindow().getDecorView(), lists);
		for (ListView l : lists) {
			// The adapter puts tab + 1 in the bits above 16 of each item id; for tab 2
			// (downloaded), item 0's id shifted right by 16 must be 3. The shift binds tighter
			// than ==.
			if (l.getAdapter() != null && l.getAdapter().getItemId(0) >> 16 == tab + 1) {
				return l;
			}
		}
		// Null means the tab's list isn't built yet, so waitFor callers simply ask again.
		return null;
	}

	/**
	 * Depth-first walk that collects each ListView but does not descend into one.
	 */
	private static void find(View v, List<ListView> out) {
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so rows can be read and clicked
		// without the list laying them out.
		return list.getAdapter().getView(position, null, list);
	}
}
