package com.zenbedor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.sybelix.DefList;
import com.sybelix.UserConfig;
import com.zenbedor.logic.model.College;
import com.zenbedor.logic.model.DocumentInfo;
import com.zenbedor.logic.params.*;
import com.zenbedor.logic.results.*;

import backend.Data;
import cn.zenbedor.AppTestBase;

/**
 * Issue 3: the backend replacement answered through ZenbedorLogicImpl as the app calls it, one test
 * per group of actions, then the rules the screens rest on.
 */
public class LogicThroughBackendTest extends AppTestBase {
	private final ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();

	@Test
	public void accounts() {
		LoginResult me = signUp("13900000001", "pass01");
		UpdateUserInfoParam name = new UpdateUserInfoParam();
		name.username = "小明";
		assertTrue(call((LogicHandler<UpdateUserInfoResult> h) -> logic.UpdateUserInfo(name, h)).isOk);
		GetMyHomePageInfoResult home = call(
				(LogicHandler<GetMyHomePageInfoResult> h) -> logic.GetMyHomePageInfo(new GetMyHomePageInfoParam(), h));
		assertEquals("小明", home.homePageInfo.username);
		assertEquals("北江大学", home.homePageInfo.university);
		assertEquals("数学学院", home.homePageInfo.college);
		synchronized (server.data) {
			Data.User u = server.data.users.get(me.user.userid);
			assertEquals("13900000001", u.phone);
			assertEquals("小明", u.name);
		}
	}

	@Test
	public void schools() {
		LoginResult me = signUp("13900000002", "pass02");
		GetAllProvincesResult provinces = call(
				(LogicHandler<GetAllProvincesResult> h) -> logic.GetAllProvinces(new GetAllProvincesParam(), h));
		assertTrue(provinces.provinceList.stream().anyMatch(p -> p.province_id == 1 && "北江省".equals(p.province)));
		GetUniversitiesParam byName = new GetUniversitiesParam();
		byName.university = "北江";
		GetUniversitiesResult found = call((LogicHandler<GetUniversitiesResult> h) -> logic.GetUniversities(byName, h));
		assertTrue(found.universityList.stream().anyMatch(u -> u.university_id == 101 && "北江大学".equals(u.name)));
		GetCollegesParam of101 = new GetCollegesParam();
		of101.university_id = 101;
		GetCollegesResult colleges = call((LogicHandler<GetCollegesResult> h) -> logic.GetColleges(of101, h));
		College other = colleges.collegeList.stream().filter(c -> c.college_id != 10101).findFirst().get();
		SelectedSchoolCollegeParam choose = new SelectedSchoolCollegeParam();
		choose.ucode = 101;
		choose.ccode = other.college_id;
		assertTrue(call((LogicHandler<SelectedSchoolCollegeResult> h) -> logic.SelectedSchoolCollege(choose, h)).isOk);
		GetSchoolInfoParam info = new GetSchoolInfoParam();
		info.ucode = 101;
		info.ccode = other.college_id;
		GetSchoolInfoResult school = call((LogicHandler<GetSchoolInfoResult> h) -> logic.GetSchoolInfo(info, h));
		assertEquals("北江大学", school.uname);
		assertEquals(other.college, school.cname);
		synchronized (server.data) {
			assertEquals(other.college_id, server.data.users.get(me.user.userid).ccode);
		}
	}

	@Test
	public void documents() throws Exception {
		signUp("13900000003", "pass03");
		String index = publish("高等数学期末复习", 0);
		SearchDocumentParam search = new SearchDocumentParam();
		search.keyword = "期末";
		search.limit = 10;
		SearchDocumentResult hits = call((LogicHandler<SearchDocumentResult> h) -> logic.SearchDocument(search, h));
		assertEquals(1, hits.documentItemList.size());
		assertEquals("高等数学期末复习", hits.documentItemList.get(0).file_name);
		GetDocumentParam get = new GetDocumentParam();
		get.file_id = hits.documentItemList.get(0).file_id;
		DocumentInfo doc = call((LogicHandler<GetDocumentResult> h) -> logic.GetDocument(get, h)).document;
		assertEquals("高等数学期末复习", doc.file_name);
		assertEquals(index, doc.file_real_name);
		assertEquals(1, doc.viewImageUrlList.size());
		assertTrue(doc.is_pay);
	}

	@Test
	public void subscriptions() {
		LoginResult publisher = signUp("13900000004", "pass04");
		signUp("13900000005", "pass05");
		SubscribeUserParam follow = new SubscribeUserParam();
		follow.subscribeId = publisher.user.userid;
		follow.pushSetting = 2;
		assertTrue(call((LogicHandler<SubscribeUserResult> h) -> logic.SubscribeUser(follow, h)).isOk);
		assertEquals(1, info(publisher).isSubscribe);
		assertEquals(2, info(publisher).pushSetting);
		MySubscriptionsParam mine = new MySubscriptionsParam();
		mine.page = 1;
		MySubscriptionsResult list = call((LogicHandler<MySubscriptionsResult> h) -> logic.MySubscriptions(mine, h));
		assertEquals(1, list.subscriptionList.size());
		CancelSubscribeParam cancel = new CancelSubscribeParam();
		cancel.cancelId = publisher.user.userid;
		assertTrue(call((LogicHandler<CancelSubscribeResult> h) -> logic.CancelSubscribe(cancel, h)).isOk);
		assertEquals(2, info(publisher).isSubscribe);
	}

	@Test
	public void payMakesADocumentPaidOnlyOnSuccess() throws Exception {
		signUp("13900000006", "pass06");
		String index = publish("线性代数真题", 200);
		signUp("13900000007", "pass07");
		// the order as PayWayActivity posts it through OkHttp
		JsonObject order = new JsonObject();
		order.addProperty("action", "download");
		order.addProperty("amount", 200);
		order.addProperty("channel", "alipay");
		order.addProperty("file_index", index);
		order.addProperty("xztoken", UserConfig.xztoken);
		String charge = new OkHttpClient().newCall(new Request.Builder().url(DefList.PayUrl)
				.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), order.toString())).build())
				.execute().body().string();
		String orderNo = JsonParser.parseString(charge).getAsJsonObject().get("order_no").getAsString();

		assertTrue(payResult(orderNo, "fail").isOk);
		assertFalse(document(index).is_pay);
		assertTrue(payResult(orderNo, "success").isOk);
		assertTrue(document(index).is_pay);
		assertTrue(download(index).isOk);
		synchronized (server.data) {
			assertEquals("success", server.data.orders.get(orderNo).status);
			assertEquals(1, server.data.documents.get(index).paidBy.size());
		}
	}

	@Test
	public void cloudBagPrintAndOperationLog() throws Exception {
		signUp("13900000008", "pass08");
		String index = publish("概率论笔记", 0);
		CreateFolderParam folder = new CreateFolderParam();
		folder.floder = "笔记";
		folder.dir = "";
		assertTrue(call((LogicHandler<CreateFolderResult> h) -> logic.CreateFolder(folder, h)).isOk);
		CollectFileParam collect = new CollectFileParam();
		collect.file_index = index;
		assertTrue(call((LogicHandler<CollectFileResult> h) -> logic.CollectFile(collect, h)).isOk);
		MoveFileParam move = new MoveFileParam();
		move.file_index = index;
		move.before_dir = "";
		move.after_dir = "笔记";
		assertTrue(call((LogicHandler<MoveFileResult> h) -> logic.MoveFile(move, h)).isOk);
		RemarkFileParam remark = new RemarkFileParam();
		remark.file_index = index;
		remark.remark = "期末用";
		assertTrue(call((LogicHandler<RemarkFileResult> h) -> logic.RemarkFile(remark, h)).isOk);
		RenameFolderParam rename = new RenameFolderParam();
		rename.before_dir = "笔记";
		rename.after_dir = "复习";
		assertTrue(call((LogicHandler<RenameFolderResult> h) -> logic.RenameFolder(rename, h)).isOk);
		GetCloudBagInfoResult bag = call(
				(LogicHandler<GetCloudBagInfoResult> h) -> logic.GetCloudBagInfo(new GetCollegesParam(), h));
		assertEquals(1, bag.FileInfo.size());
		assertEquals("复习", bag.FileInfo.get(0).dir);
		assertEquals("期末用", bag.FileInfo.get(0).remark);
		assertEquals("复习", bag.folderInfo[0]);
		UnCollectFileParam drop = new UnCollectFileParam();
		drop.file_index = index;
		assertTrue(call((LogicHandler<UnCollectFileResult> h) -> logic.UnCollectFile(drop, h)).isOk);
		assertEquals(0, call((LogicHandler<GetCloudBagInfoResult> h) -> logic.GetCloudBagInfo(new GetCollegesParam(), h))
				.FileInfo.size());

		XZPrintParam print = new XZPrintParam();
		print.file_index = index;
		assertTrue(call((LogicHandler<XZPrintResult> h) -> logic.XZPrint(print, h)).isOk);
		RecordUserLogParam op = new RecordUserLogParam();
		op.operate = 1;
		op.fileid = Integer.parseInt(document(index).file_id);
		GetRecordUserLogResult logged = call(
				(LogicHandler<GetRecordUserLogResult> h) -> ((ZenbedorLogicImpl) logic).RecordUserLog(op, h));
		assertEquals(op.fileid, logged.file_id);
		GetTimeMachineParam recent = new GetTimeMachineParam();
		recent.operate = -1;
		recent.num = 15;
		GetTimeMachineResult history = call((LogicHandler<GetTimeMachineResult> h) -> logic.GetTimeMachineInfo(recent, h));
		assertEquals(2, history.timeMachineList.size());
		assertEquals("已下载", history.timeMachineList.get(0).state);
		assertEquals("已预约打印", history.timeMachineList.get(1).state);
	}

	@Test
	public void wrongPasswordIsRefused() {
		signUp("13900000009", "pass09");
		LoginParam login = new LoginParam();
		login.phone = "13900000009";
		login.password = "pass10";
		LoginResult r = call((LogicHandler<LoginResult> h) -> logic.Login(login, h));
		assertFalse(r.isOk);
		assertEquals("密码错误", r.error);
	}

	@Test
	public void unpaidDocumentsDownloadIsRefused() throws Exception {
		signUp("13900000010", "pass10");
		String index = publish("大学物理习题", 300);
		signUp("13900000011", "pass11");
		DownloadFileResult r = download(index);
		assertFalse(r.isOk);
		assertEquals("请先购买该资料", r.error);
	}

	@Test
	public void reportOfOneselfAnswersSelf() {
		LoginResult me = signUp("13900000012", "pass12");
		ReportUserParam report = new ReportUserParam();
		report.reportId = me.user.userid;
		ReportUserResult r = call((LogicHandler<ReportUserResult> h) -> logic.ReportUser(report, h));
		assertFalse(r.isOk);
		assertEquals("self", r.error);
		synchronized (server.data) {
			assertTrue(server.data.reports.isEmpty());
		}
	}

	/** Publishes a one-page document of the logged-in user as DocPublish does; returns its file_index. */
	private String publish(String title, int price) throws Exception {
		BeginPublishResult begin = call((LogicHandler<BeginPublishResult> h) -> logic.BeginPublich(new BeginPublishParam(), h));
		assertTrue(begin.error, begin.isOk);
		File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page1.jpg");
		ImageIO.write(new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB), "jpg", page);
		// the logic layer's temp folder (the app makes it at its start)
		Field temp = ZenbedorLogicImpl.class.getDeclaredField("path");
		temp.setAccessible(true);
		new File((String) temp.get(null)).mkdirs();
		UploadImageParam up = new UploadImageParam();
		up.file_index = begin.file_index;
		up.file_path = page.getPath();
		up.sequence = 1;
		up.file_type = 0;
		UploadImageResult uploaded = call((LogicHandler<UploadImageResult> h) -> logic.UploadImage(up, h, null));
		assertTrue(uploaded.error, uploaded.isOk);
		PublishDocumentParam p = new PublishDocumentParam();
		p.file_index = begin.file_index;
		p.file_title = title;
		p.price = price;
		p.total_page = 1;
		p.free_view_page = 1;
		p.file_tag = "笔记";
		p.ucode = 101;
		p.ccode = 10101;
		PublishDocumentResult done = call((LogicHandler<PublishDocumentResult> h) -> logic.PublishDocument(p, h));
		assertTrue(done.error, done.isOk);
		return begin.file_index;
	}

	private GetSubscribeInfoResult info(LoginResult publisher) {
		GetSubscribeInfoParam p = new GetSubscribeInfoParam();
		p.subscribeId = publisher.user.userid;
		GetSubscribeInfoResult r = call((LogicHandler<GetSubscribeInfoResult> h) -> logic.GetSubscribeInfo(p, h));
		assertTrue(r.error, r.isOk);
		return r;
	}

	private DocumentInfo document(String index) {
		GetDocumentParam p = new GetDocumentParam();
		p.file_key = index;
		DocumentInfo d = call((LogicHandler<GetDocumentResult> h) -> logic.GetDocument(p, h)).document;
		assertNotNull(d);
		return d;
	}

	private DownloadFileResult download(String index) {
		DownloadFileParam p = new DownloadFileParam();
		p.file_index = index;
		return call((LogicHandler<DownloadFileResult> h) -> logic.DownloadFile(p, h));
	}

	private ClientPayResultResult payResult(String orderNo, String result) {
		ClientPayResultParam p = new ClientPayResultParam();
		p.order_no = orderNo;
		p.pay_result = result;
		return call((LogicHandler<ClientPayResultResult> h) -> logic.ClientPayResult(p, h));
	}
}
