/*
 * Runs the cloud bag, print and operation-log calls, which no screen makes, through
 * ZenbedorLogicImpl against the in-process backend, and checks its results. It also checks that a
 * priced document can't be downloaded without paying. Each step asserts isOk before the next step
 * relies on its effect on the server.
 */
package com.zenbedor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenbedor.logic.params.*;
import com.zenbedor.logic.results.*;

import cn.zenbedor.AppTestBase;

/**
 * The calls ZenbedorLogic offers that no screen makes (CloudBagAPI, XZPrint, operate), through
 * ZenbedorLogicImpl against the backend replacement, and the purchase rule behind DownloadFile;
 * the screens' jobs test the others.
 */
public class LogicThroughBackendTest extends AppTestBase {
	private final ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();

	@Test
	public void cloudBagPrintAndOperationLog() {
		// Published with price 0, so the user who signed up may collect, print and log it.
		String index = publish(signUp("13900000008", "pass08"), "概率论笔记", 0).fileIndex;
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
		// MoveFile sets the collected item's dir to the folder 笔记 made just before.
		assertTrue(call((LogicHandler<MoveFileResult> h) -> logic.MoveFile(move, h)).isOk);
		RemarkFileParam remark = new RemarkFileParam();
		remark.file_index = index;
		remark.remark = "期末用";
		assertTrue(call((LogicHandler<RemarkFileResult> h) -> logic.RemarkFile(remark, h)).isOk);
		RenameFolderParam rename = new RenameFolderParam();
		rename.before_dir = "笔记";
		rename.after_dir = "复习";
		// RenameFolder renames the folder and rewrites the dir of every item in it. Afterwards the
		// item and the only folder both read 复习.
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
		// XZPrint logs operate 2, and the operation-log call below logs operate 1. The time
		// machine with operate -1 lists both, newest first, so 已下载 comes before 已预约打印.
		assertTrue(call((LogicHandler<XZPrintResult> h) -> logic.XZPrint(print, h)).isOk);
		RecordUserLogParam op = new RecordUserLogParam();
		op.operate = 1;
		synchronized (server.data) {
			// The operation log takes the numeric document id, read from the server by the file
			// index.
			op.fileid = server.data.documents.get(index).id;
		}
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
	public void unpaidDocumentsDownloadIsRefused() {
		String index = publish(signUp("13900000010", "pass10"), "大学物理习题", 300).fileIndex;
		// A second account is signed up after publishing. The download is then asked by someone
		// who neither owns nor has paid for the 300-fen document, so access() refuses it.
		signUp("13900000011", "pass11");
		DownloadFileParam p = new DownloadFileParam();
		p.file_index = index;
		DownloadFileResult r = call((LogicHandler<DownloadFileResult> h) -> logic.DownloadFile(p, h));
		assertFalse(r.isOk);
		assertEquals("请先购买该资料", r.error);
	}
}
