/*
 * Runs each ZenbedorLogic call as background work: each public method wraps its body in a
 * MyRunnable, queues it on one static executor and returns at once. Most task bodies build a fresh
 * HttpProcess, send the param under a module and action string, and pass the typed result to the
 * caller's LogicHandler. Login and Register also register the device for XGPush with the returned
 * user id, and Login stores the token and user in UserConfig before its handler runs. UploadImage
 * uses FileUploadProcess instead, shrinking images into a temp file first. DownLoadFileToSDCard
 * keeps one current FileDownloadUtil in a field, so a new request or a cancel call stops the
 * previous one.
 */
package com.zenbedor.logic;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.zenbedor.App;

import com.fendabex.helloxz.utils.BitmapUtil;
import com.fendabex.helloxz.utils.FileDownloadUtil;
import com.sybelix.DefList;
import com.sybelix.FileUploadProcess;
import com.sybelix.HttpProcess;
import com.sybelix.QGjson;
import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.sybelix.Util;
import com.zenbedor.logic.params.AddToGarbageParam;
import com.zenbedor.logic.params.BeginPublishParam;
import com.zenbedor.logic.params.CancelSubscribeParam;
import com.zenbedor.logic.params.ClearPushNumParam;
import com.zenbedor.logic.params.ClientPayResultParam;
import com.zenbedor.logic.params.CollectFileParam;
import com.zenbedor.logic.params.CommentDocumentParam;
import com.zenbedor.logic.params.CreateFolderParam;
import com.zenbedor.logic.params.DownLoadFileToSDCardParam;
import com.zenbedor.logic.params.DownloadFileParam;
import com.zenbedor.logic.params.GetAllProvincesParam;
import com.zenbedor.logic.params.GetCollegesParam;
import com.zenbedor.logic.params.GetDocumentParam;
import com.zenbedor.logic.params.GetHotWordsParam;
import com.zenbedor.logic.params.GetMyHomePageInfoParam;
import com.zenbedor.logic.params.GetPrintPriceParam;
import com.zenbedor.logic.params.GetSchoolInfoParam;
import com.zenbedor.logic.params.GetSubscribeInfoParam;
import com.zenbedor.logic.params.GetTimeMachineParam;
import com.zenbedor.logic.params.GetUniversitiesParam;
import com.zenbedor.logic.params.GetUserDocumentsParam;
import com.zenbedor.logic.params.LoginParam;
import com.zenbedor.logic.params.MoveFileParam;
import com.zenbedor.logic.params.MySubscriptionsParam;
import com.zenbedor.logic.params.PublishDocumentParam;
import com.zenbedor.logic.params.PublishManagerParam;
import com.zenbedor.logic.params.RecordUserLogParam;
import com.zenbedor.logic.params.RefreshFileImagesParam;
import com.zenbedor.logic.params.RegisterParam;
import com.zenbedor.logic.params.RemarkFileParam;
import com.zenbedor.logic.params.RenameFolderParam;
import com.zenbedor.logic.params.ReportUserParam;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.params.SelectedSchoolCollegeParam;
import com.zenbedor.logic.params.SendMailParam;
import com.zenbedor.logic.params.SubscribeUserParam;
import com.zenbedor.logic.params.UnCollectFileParam;
import com.zenbedor.logic.params.UpdateApkParam;
import com.zenbedor.logic.params.UpdateUserInfoParam;
import com.zenbedor.logic.params.UploadImageParam;
import com.zenbedor.logic.params.XZPrintParam;
import com.zenbedor.logic.results.AddToGarbageResult;
import com.zenbedor.logic.results.BeginPublishResult;
import com.zenbedor.logic.results.CancelSubscribeResult;
import com.zenbedor.logic.results.ClearPushNumResult;
import com.zenbedor.logic.results.ClientPayResultResult;
import com.zenbedor.logic.results.CollectFileResult;
import com.zenbedor.logic.results.CommentDocumentResult;
import com.zenbedor.logic.results.CreateFolderResult;
import com.zenbedor.logic.results.DownLoadFileToSDCardResult;
import com.zenbedor.logic.results.DownloadFileResult;
import com.zenbedor.logic.results.GetAllProvincesResult;
import com.zenbedor.logic.results.GetCloudBagInfoResult;
import com.zenbedor.logic.results.GetCollegesResult;
import com.zenbedor.logic.results.GetDocumentResult;
import com.zenbedor.logic.results.GetHotWordsResult;
import com.zenbedor.logic.results.GetMyHomePageInfoResult;
import com.zenbedor.logic.results.GetPrintPriceResult;
import com.zenbedor.logic.results.GetRecordUserLogResult;
import com.zenbedor.logic.results.GetSchoolInfoResult;
import com.zenbedor.logic.results.GetSubscribeInfoResult;
import com.zenbedor.logic.results.GetTimeMachineResult;
import com.zenbedor.logic.results.GetUniversitiesResult;
import com.zenbedor.logic.results.GetUserDocumentsResult;
import com.zenbedor.logic.results.LoginResult;
import com.zenbedor.logic.results.MoveFileResult;
import com.zenbedor.logic.results.MySubscriptionsResult;
import com.zenbedor.logic.results.PublishDocumentResult;
import com.zenbedor.logic.results.PublishManagerResult;
import com.zenbedor.logic.results.RefreshFileImagesResult;
import com.zenbedor.logic.results.RegisterResult;
import com.zenbedor.logic.results.RemarkFileResult;
import com.zenbedor.logic.results.RenameFolderResult;
import com.zenbedor.logic.results.ReportUserResult;
import com.zenbedor.logic.results.SearchDocumentResult;
import com.zenbedor.logic.results.SelectedSchoolCollegeResult;
import com.zenbedor.logic.results.SendMailResult;
import com.zenbedor.logic.results.SubscribeUserResult;
import com.zenbedor.logic.results.UnCollectFileResult;
import com.zenbedor.logic.results.UpdateApkResult;
import com.zenbedor.logic.results.UpdateUserInfoResult;
import com.zenbedor.logic.results.UploadImageResult;
import com.zenbedor.logic.results.XZPrintResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Singleton implementation of ZenbedorLogic. Every call is queued on a shared fixed thread
 * pool, and handler.onResult runs on that pool thread, not on the caller's thread. Most calls are
 * a single sendHttp(module, action, param, resultClass). The action string is what the server
 * receives and does not always match the method name.
 */
public class ZenbedorLogicImpl implements ZenbedorLogic {
	/**
	 * Log tag for the exceptions that MyRunnable catches and reports through Say.e.
	 */
	private static final String TAG = "ZenbedorLogicImpl";

	// 单例API
	private static ZenbedorLogic logic;

	// 多线程
	private static Executor executor;

	/**
	 * Resolved once, when the class loads, from the external storage root. UploadImage creates the
	 * folder on demand with mkdirs. The trailing slash lets a file name be appended directly.
	 */
	private static final String tempFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenbedor/temp/";
	
	private ZenbedorLogicImpl() {
	}

	/**
	 * The instance and the executor are created together on the first call, and later calls return
	 * the same object. The constructor is private, so any instance method can only run after this
	 * has set the executor. The pool has a fixed size of twice Util.getNumCores(), so a value of 4
	 * gives 8 threads, and extra tasks wait in the pool's queue instead of adding threads.
	 */
	public static ZenbedorLogic GetInstance() {
		if (logic == null) {
			logic = new ZenbedorLogicImpl();
			executor = Executors.newFixedThreadPool(Util.getNumCores() * 2);
		}
		return logic;
	}

	/**
	 * Each task makes its own HttpProcess instance rather than sharing one across pool threads, so
	 * concurrent calls never hand results through a common process object.
	 */
	@Override
	public void AddToGarbage(final AddToGarbageParam param, final LogicHandler<AddToGarbageResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<AddToGarbageResult> process = new HttpProcess<AddToGarbageResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "AddToGarbage", param, AddToGarbageResult.class));
			}
		});
	}

	/**
	 * Sent under the SubscribeAPI module, like AddToGarbage and the other subscription and
	 * user-page calls further down.
	 */
	@Override
	public void PublishManager(final PublishManagerParam param, final LogicHandler<PublishManagerResult> handler) {
		executor.execute(new MyRunnable() {

			@Override
			public void safelyRun() {
				HttpProcess<PublishManagerResult> process = new HttpProcess<PublishManagerResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "PublishManager", param,
						PublishManagerResult.class));
			}
		});
	}

	/**
	 * The action string sent is UpdateByVersion, matching the method name, while the param and
	 * result use the UpdateApk types.
	 */
	@Override
	public void UpdateByVersion(final UpdateApkParam param, final LogicHandler<UpdateApkResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<UpdateApkResult> process = new HttpProcess<UpdateApkResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "UpdateByVersion", param, UpdateApkResult.class));
			}
		});
	}

	/**
	 * The server action here is GetDocumentInfo under SuperAPI, not the method name GetDocument.
	 */
	@Override
	public void GetDocument(final GetDocumentParam param, final LogicHandler<GetDocumentResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetDocumentResult> process = new HttpProcess<GetDocumentResult>();
				handler.onResult(process.sendHttp("SuperAPI", "GetDocumentInfo", param, GetDocumentResult.class));
			}
		});
	}

	/**
	 * Same SubscribeAPI shape as above; the action string equals the method name.
	 */
	@Override
	public void GetUserDocuments(final GetUserDocumentsParam param, final LogicHandler<GetUserDocumentsResult> handler) {
		executor.execute(new MyRunnable() {

			@Override
			public void safelyRun() {
				HttpProcess<GetUserDocumentsResult> process = new HttpProcess<GetUserDocumentsResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "GetUserDocuments", param,
						GetUserDocumentsResult.class));
			}
		});
	}

	@Override
	public void MySubscriptions(final MySubscriptionsParam param, final LogicHandler<MySubscriptionsResult> handler) {
		executor.execute(new MyRunnable() {

			@Override
			public void safelyRun() {
				HttpProcess<MySubscriptionsResult> process = new HttpProcess<MySubscriptionsResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "MySubscriptions", param,
						MySubscriptionsResult.class));
			}
		});
	}

	/**
	 * The token and user are stored only when isOk is true and xztoken is non-null. A failed login
	 * leaves any earlier UserConfig values in place and registers no push account.
	 */
	@Override
	public void Login(final LoginParam param, final LogicHandler<LoginResult> handler) {
		executor.execute(new MyRunnable() {

			@Override
			public void safelyRun() {
				HttpProcess<LoginResult> process = new HttpProcess<LoginResult>();
				LoginResult ret = process.sendHttp("SuperAPI", "Login", param, LoginResult.class);
				if (ret.isOk && ret.xztoken != null) {
					UserConfig.xztoken = ret.xztoken;
					UserConfig.mine = ret.user;
					// The push account is the user id turned into a string by concatenation with
					// an empty string, so a userid of 42 is registered as "42".
					XGPushManager.registerPush(App.context, "" + ret.user.userid);
					Say.i("xg推送", ret.user.userid);
				}

				// UserConfig is written before this call, so the handler can read the new token
				// and user at once.
				handler.onResult(ret);

			}
		});
	}

	/**
	 * Unlike Login, this writes nothing to UserConfig and tests no isOk flag. It hands the result
	 * to the handler first and registers push with ret.user.userid afterward. Any exception from
	 * that registration step therefore comes after the handler has run, and MyRunnable only logs
	 * it.
	 */
	@Override
	public void Register(final RegisterParam param, final LogicHandler<RegisterResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<RegisterResult> process = new HttpProcess<RegisterResult>();
				RegisterResult ret = process.sendHttp("SuperAPI", "Register", param, RegisterResult.class);
				handler.onResult(ret);
				XGPushManager.registerPush(App.context, "" + ret.user.userid);
				Say.i("xg推送", ret.user.userid);
			}
		});
	}

	/**
	 * The province, university, college and school-choice lookups below all go to SuperAPI with
	 * the action equal to the method name.
	 */
	@Override
	public void GetAllProvinces(final GetAllProvincesParam param, final LogicHandler<GetAllProvincesResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetAllProvincesResult> process = new HttpProcess<GetAllProvincesResult>();
				handler.onResult(process.sendHttp("SuperAPI", "GetAllProvinces", param, GetAllProvincesResult.class));
			}
		});
	}

	@Override
	public void SelectedSchoolCollege(final SelectedSchoolCollegeParam param,
			final LogicHandler<SelectedSchoolCollegeResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<SelectedSchoolCollegeResult> process = new HttpProcess<SelectedSchoolCollegeResult>();
				handler.onResult(process.sendHttp("SuperAPI", "SelectedSchoolCollege", param,
						SelectedSchoolCollegeResult.class));
			}
		});
	}

	@Override
	public void GetUniversities(final GetUniversitiesParam param, final LogicHandler<GetUniversitiesResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetUniversitiesResult> process = new HttpProcess<GetUniversitiesResult>();
				handler.onResult(process.sendHttp("SuperAPI", "GetUniversities", param, GetUniversitiesResult.class));
			}
		});
	}

	@Override
	public void GetColleges(final GetCollegesParam param, final LogicHandler<GetCollegesResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetCollegesResult> process = new HttpProcess<GetCollegesResult>();
				handler.onResult(process.sendHttp("SuperAPI", "GetColleges", param, GetCollegesResult.class));
			}
		});
	}

	/**
	 * Search and hot-word calls use the same SuperAPI path; this class adds no caching, so every
	 * call makes a new request.
	 */
	@Override
	public void SearchDocument(final SearchDocumentParam param, final LogicHandler<SearchDocumentResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<SearchDocumentResult> process = new HttpProcess<SearchDocumentResult>();
				handler.onResult(process.sendHttp("SuperAPI", "SearchDocument", param, SearchDocumentResult.class));
			}
		});
	}

	@Override
	public void GetHotWords(final GetHotWordsParam param, final LogicHandler<GetHotWordsResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetHotWordsResult> process = new HttpProcess<GetHotWordsResult>();
				handler.onResult(process.sendHttp("SuperAPI", "GetHotWords", param, GetHotWordsResult.class));
			}
		});
	}

	/**
	 * Both the method and the action string are spelled BeginPublich, and the action is sent to
	 * the server exactly as written here.
	 */
	@Override
	public void BeginPublich(final BeginPublishParam param, final LogicHandler<BeginPublishResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<BeginPublishResult> process = new HttpProcess<BeginPublishResult>();
				handler.onResult(process.sendHttp("SuperAPI", "BeginPublich", param, BeginPublishResult.class));
			}
		});
	}

	/**
	 * Uploads the file at param.file_path under the form field Filedata. The target URL is
	 * DefList.UploadUrl with the whole param serialized by QGjson.toJsonStr appended to it.
	 */
	@Override
	public void UploadImage(final UploadImageParam param, final LogicHandler<UploadImageResult> handler,
			final FileUploadProcess.OnUploadProcessListener listener) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				// Each call has an upload process of its own, so its listener hears only this
				// upload. When the caller passes a listener, this method never calls the handler;
				// the caller's onUploadDone has to deal with the server response.
				FileUploadProcess process = new FileUploadProcess();
				if (listener != null) {
					process.setOnUploadProcessListener(listener);
				} else {
					process.setOnUploadProcessListener(new FileUploadProcess.OnUploadProcessListener() {
						@Override
						public void onUploadProcess(int uploadSize) {

						}

						@Override
						public void onUploadDone(int responseCode, String message) {
							QGjson<UploadImageResult> json = new QGjson<UploadImageResult>();
							handler.onResult(json.toObj(message, UploadImageResult.class));
						}

						@Override
						public void initUpload(int fileSize) {
						}
					});
				}
				// A file_type of 0 is treated as an image to shrink and re-encode; any other value
				// uploads the file at file_path unchanged.
				if (param.file_type == 0) {
					// If the bitmap can't be loaded the task ends here, so no upload starts and
					// neither the listener nor the handler hears anything.
					Bitmap bitmap = BitmapUtil.getBitmap(param.file_path, 1500, 2000);
					if (bitmap == null) {
						return;
					}
					ByteArrayOutputStream oStream = new ByteArrayOutputStream();
					FileOutputStream fileStream = null;
					try {
						// 压缩后写入临时文件再上传
						new File(tempFolder).mkdirs();
						// The temp name is the source file name plus a "tmp" suffix, so
						// /sdcard/DCIM/a.jpg becomes tempFolder + "a.jpgtmp". Two uploads of files
						// with the same name share this path.
						String tempPath = tempFolder + new File(param.file_path).getName() + "tmp";
						// Re-encodes as JPEG at quality 60 on the 0 to 100 scale. The bytes are
						// buffered in memory and then written to the temp file in one write.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, oStream);
						fileStream = new FileOutputStream(tempPath);
						fileStream.write(oStream.toByteArray());

						// uploadFile runs on this pool thread, and the temp file is deleted only
						// after it returns.
						process.uploadFile(tempPath, "Filedata", DefList.UploadUrl + QGjson.toJsonStr(param), null);
						File file = new File(tempPath);
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						// Failures in compressing, writing or uploading are printed here and go no
						// further; the bitmap is still recycled below.
						e.printStackTrace();
					} finally {
						if (fileStream != null) {
							try {
								fileStream.close();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
					// Frees the bitmap's pixel memory after the try block, whether or not the
					// upload went through. The bitmap must not be touched after this.
					bitmap.recycle();
				} else {
					// Non-image uploads skip compression and the temp folder entirely.
					process.uploadFile(param.file_path, "Filedata", DefList.UploadUrl + QGjson.toJsonStr(param), null);
				}

			}
		});
	}

	/**
	 * Publishing a finished document goes to SuperAPI, while the related PublishManager call above
	 * goes to SubscribeAPI.
	 */
	@Override
	public void PublishDocument(final PublishDocumentParam param, final LogicHandler<PublishDocumentResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<PublishDocumentResult> process = new HttpProcess<PublishDocumentResult>();
				handler.onResult(process.sendHttp("SuperAPI", "PublishDocument", param, PublishDocumentResult.class));
			}
		});
	}

	/**
	 * Cancels a subscription through SubscribeAPI; SubscribeUser below is its counterpart.
	 */
	@Override
	public void CancelSubscribe(final CancelSubscribeParam param, final LogicHandler<CancelSubscribeResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<CancelSubscribeResult> process = new HttpProcess<CancelSubscribeResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "CancelSubscribe", param, CancelSubscribeResult.class));
			}
		});
	}

	/**
	 * Base for every task handed to the executor. run is final, so subclasses put their work in
	 * safelyRun, and any Exception thrown there is logged under TAG and does not propagate out of
	 * run. A task that throws before its handler.onResult call leaves the caller without any
	 * result. Throwables that are not Exceptions are not caught here.
	 */
	abstract class MyRunnable implements Runnable {

		/**
		 * The default body only logs a warning, so a subclass that doesn't override it runs as a
		 * no-op.
		 */
		public void safelyRun() {
			Say.w("MyRunnable", "MyRunnable SafelyRun hasn't been @Override");
		}

		@Override
		public final void run() {
			try {
				safelyRun();
			} catch (Exception e) {
				// The exception is passed to Say.e along with the message, so the log shows where
				// inside safelyRun it was thrown.
				Say.e(TAG, "MyRunnable>safelyRun>catch exception>\n", e);
			}
		}

	}

	/**
	 * Subscribe, push-count clearing, subscribe info, home page, printing and reporting calls
	 * below all use SubscribeAPI, with the action equal to the method name.
	 */
	@Override
	public void SubscribeUser(final SubscribeUserParam param, final LogicHandler<SubscribeUserResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<SubscribeUserResult> process = new HttpProcess<SubscribeUserResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "SubscribeUser", param, SubscribeUserResult.class));
			}
		});
	}

	@Override
	public void ClearPushNum(final ClearPushNumParam param, final LogicHandler<ClearPushNumResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<ClearPushNumResult> process = new HttpProcess<ClearPushNumResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "ClearPushNum", param, ClearPushNumResult.class));
			}
		});
	}

	@Override
	public void GetSubscribeInfo(final GetSubscribeInfoParam param, final LogicHandler<GetSubscribeInfoResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetSubscribeInfoResult> process = new HttpProcess<GetSubscribeInfoResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "GetSubscribeInfo", param,
						GetSubscribeInfoResult.class));
			}
		});
	}

	@Override
	public void GetMyHomePageInfo(final GetMyHomePageInfoParam param,
			final LogicHandler<GetMyHomePageInfoResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetMyHomePageInfoResult> process = new HttpProcess<GetMyHomePageInfoResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "GetMyHomePageInfo", param,
						GetMyHomePageInfoResult.class));
			}
		});
	}

	/**
	 * The XZPrint action is sent under SubscribeAPI, while the price query for printing,
	 * GetPrintPrice, goes to SuperAPI.
	 */
	@Override
	public void XZPrint(final XZPrintParam param, final LogicHandler<XZPrintResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<XZPrintResult> process = new HttpProcess<XZPrintResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "XZPrint", param, XZPrintResult.class));
			}
		});
	}

	@Override
	public void ReportUser(final ReportUserParam param, final LogicHandler<ReportUserResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<ReportUserResult> process = new HttpProcess<ReportUserResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "ReportUser", param, ReportUserResult.class));
			}
		});
	}

	/**
	 * Mail sending goes through SuperAPI; no mail is built locally, and the param is passed as it
	 * is.
	 */
	@Override
	public void SendMail(final SendMailParam param, final LogicHandler<SendMailResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<SendMailResult> process = new HttpProcess<SendMailResult>();
				handler.onResult(process.sendHttp("SuperAPI", "SendMail", param, SendMailResult.class));
			}
		});
	}

	/**
	 * Only makes the SuperAPI DownloadFile request and returns its result. The FileDownloadUtil
	 * path is in DownLoadFileToSDCard.
	 */
	@Override
	public void DownloadFile(final DownloadFileParam param, final LogicHandler<DownloadFileResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<DownloadFileResult> process = new HttpProcess<DownloadFileResult>();
				handler.onResult(process.sendHttp("SuperAPI", "DownloadFile", param, DownloadFileResult.class));

			}
		});
	}

	/**
	 * Profile changes go to SubscribeAPI. Unlike Login, the result is not copied into UserConfig
	 * here.
	 */
	@Override
	public void UpdateUserInfo(final UpdateUserInfoParam param, final LogicHandler<UpdateUserInfoResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<UpdateUserInfoResult> process = new HttpProcess<UpdateUserInfoResult>();
				handler.onResult(process.sendHttp("SubscribeAPI", "UpdateUserInfo", param, UpdateUserInfoResult.class));
			}
		});
	}

	/**
	 * School info is fetched through SuperAPI with the action equal to the method name.
	 */
	@Override
	public void GetSchoolInfo(final GetSchoolInfoParam param, final LogicHandler<GetSchoolInfoResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetSchoolInfoResult> process = new HttpProcess<GetSchoolInfoResult>();
				handler.onResult(process.sendHttp("SuperAPI", "GetSchoolInfo", param, GetSchoolInfoResult.class));

			}
		});
	}

	/**
	 * Sent under the action operate, not RecordUserLog, and parsed into GetRecordUserLogResult.
	 */
	public void RecordUserLog(final RecordUserLogParam param, final LogicHandler<GetRecordUserLogResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetRecordUserLogResult> process = new HttpProcess<GetRecordUserLogResult>();
				handler.onResult(process.sendHttp("SuperAPI", "operate", param, GetRecordUserLogResult.class));
			}
		});

	}

	/**
	 * The module string here carries extra text after SuperAPI, and the action is timeMachineInfo
	 * in lower camel case. Both go to sendHttp exactly as written.
	 */
	@Override
	public void GetTimeMachineInfo(final GetTimeMachineParam param, final LogicHandler<GetTimeMachineResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetTimeMachineResult> process = new HttpProcess<GetTimeMachineResult>();
				handler.onResult(process.sendHttp("SuperAPI&i=c", "timeMachineInfo", param, GetTimeMachineResult.class));
			}
		});
	}

	/**
	 * Refreshes a file's images through SuperAPI; any local image caches are left alone.
	 */
	@Override
	public void RefreshFileImages(final RefreshFileImagesParam param, final LogicHandler<RefreshFileImagesResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<RefreshFileImagesResult> process = new HttpProcess<RefreshFileImagesResult>();
				handler.onResult(process.sendHttp("SuperAPI", "RefreshFileImages", param, RefreshFileImagesResult.class));
			}
		});
	}
	
	// 当前下载文件到sd卡的任务
	private FileDownloadUtil fileDownloadUtil;

	/**
	 * Keeps at most one download current: a new request cancels the task held in fileDownloadUtil
	 * before replacing it. The outer task only does this swap and then queues the FileDownloadUtil
	 * itself on the same executor. The download therefore takes a second pool thread while the
	 * outer one returns at once.
	 */
	@Override
	public void DownLoadFileToSDCard(final DownLoadFileToSDCardParam param, final LogicHandler<DownLoadFileToSDCardResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				if (fileDownloadUtil != null) {
					fileDownloadUtil.cancelDownload();
				}
				// Progress and completion go to param.handler; the handler argument of this method
				// is not passed on.
				fileDownloadUtil = new FileDownloadUtil(param.folder, param.urls,param.handler);
				executor.execute(fileDownloadUtil);
			}
		});
	}
	
	/**
	 * Runs on the caller's thread and cancels whatever task the field holds at that moment. The
	 * field is not cleared, so it still refers to the cancelled task afterward.
	 */
	public void cancelDownLoadFileToSDCard(){
		if (fileDownloadUtil != null) {
			fileDownloadUtil.cancelDownload();
		}
	}

	/**
	 * The only call in this class sent to the PayAPI module; it reports the client-side payment
	 * outcome as given in the param.
	 */
	@Override
	public void ClientPayResult(final ClientPayResultParam param, final LogicHandler<ClientPayResultResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<ClientPayResultResult> process = new HttpProcess<ClientPayResultResult>();
				handler.onResult(process.sendHttp("PayAPI", "ClientPayResult", param, ClientPayResultResult.class));
			}
		});
	}

	/**
	 * Comments on a document are posted through SuperAPI with the action equal to the method name.
	 */
	@Override
	public void CommentDocument(final CommentDocumentParam param,
			final LogicHandler<CommentDocumentResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<CommentDocumentResult> process = new HttpProcess<CommentDocumentResult>();
				handler.onResult(process.sendHttp("SuperAPI", "CommentDocument", param, CommentDocumentResult.class));
			}
		});
	}

	@Override
	public void GetPrintPrice(final GetPrintPriceParam param, final LogicHandler<GetPrintPriceResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetPrintPriceResult> process = new HttpProcess<GetPrintPriceResult>();
				handler.onResult(process.sendHttp("SuperAPI", "GetPrintPrice", param, GetPrintPriceResult.class));
			}
		});
	}

	/**
	 * CollectFile and the folder and file calls after it, through GetCloudBagInfo, all go to the
	 * CloudBagAPI module.
	 */
	@Override
	public void CollectFile(final CollectFileParam param, final LogicHandler<CollectFileResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<CollectFileResult> process = new HttpProcess<CollectFileResult>();
				handler.onResult(process.sendHttp("CloudBagAPI", "CollectFile", param, CollectFileResult.class));
			}
		});
	}

	@Override
	public void CreateFolder(final CreateFolderParam param, final LogicHandler<CreateFolderResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<CreateFolderResult> process = new HttpProcess<CreateFolderResult>();
				handler.onResult(process.sendHttp("CloudBagAPI", "CreateFolder", param, CreateFolderResult.class));
			}
		});
	}

	/**
	 * Moving, uncollecting, remarking and renaming each send their param as it is under the
	 * matching CloudBagAPI action.
	 */
	@Override
	public void MoveFile(final MoveFileParam param, final LogicHandler<MoveFileResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<MoveFileResult> process = new HttpProcess<MoveFileResult>();
				handler.onResult(process.sendHttp("CloudBagAPI", "MoveFile", param, MoveFileResult.class));
			}
		});
	}

	@Override
	public void UnCollectFile(final UnCollectFileParam param, final LogicHandler<UnCollectFileResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<UnCollectFileResult> process = new HttpProcess<UnCollectFileResult>();
				handler.onResult(process.sendHttp("CloudBagAPI", "UnCollectFile", param, UnCollectFileResult.class));
			}
		});
	}

	@Override
	public void RemarkFile(final RemarkFileParam param, final LogicHandler<RemarkFileResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<RemarkFileResult> process = new HttpProcess<RemarkFileResult>();
				handler.onResult(process.sendHttp("CloudBagAPI", "RemarkFile", param, RemarkFileResult.class));
			}
		});
	}

	@Override
	public void RenameFolder(final RenameFolderParam param, final LogicHandler<RenameFolderResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<RenameFolderResult> process = new HttpProcess<RenameFolderResult>();
				handler.onResult(process.sendHttp("CloudBagAPI", "RenameFolder", param, RenameFolderResult.class));
			}
		});
	}

	/**
	 * Takes a GetCollegesParam and sends it unchanged under the GetCloudBagInfo action; the reply
	 * is parsed as GetCloudBagInfoResult.
	 */
	@Override
	public void GetCloudBagInfo(final GetCollegesParam param, final LogicHandler<GetCloudBagInfoResult> handler) {
		executor.execute(new MyRunnable() {
			@Override
			public void safelyRun() {
				HttpProcess<GetCloudBagInfoResult> process = new HttpProcess<GetCloudBagInfoResult>();
				handler.onResult(process.sendHttp("CloudBagAPI", "GetCloudBagInfo", param, GetCloudBagInfoResult.class));
			}
		});
	}

}
