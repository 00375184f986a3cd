package com.zenbedor.logic;

import com.sybelix.FileUploadProcess;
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

/**
 * 逻辑接口
 *
 */
public interface ZenbedorLogic
{
	/**
	 * 获取热搜词语
	 * @param param
	 */
	public void GetHotWords(GetHotWordsParam param, LogicHandler<GetHotWordsResult> handler);
	/**
	 * 获取所有省份
	 * @param param
	 */
	public void GetAllProvinces(GetAllProvincesParam param , LogicHandler<GetAllProvincesResult> handler);
	/**
	 * 获取学院列表
	 * @param param
	 */
	public void GetColleges(GetCollegesParam param , LogicHandler<GetCollegesResult> handler);
	/**
	 * 获取大学列表
	 * @param param
	 */
	public void GetUniversities(GetUniversitiesParam param , LogicHandler<GetUniversitiesResult> handler);
	/**
	 * 选择学校/学院
	 * @param param
	 */
	public void SelectedSchoolCollege(SelectedSchoolCollegeParam param , LogicHandler<SelectedSchoolCollegeResult> handler);
	/**
	 * 用户注册
	 * @param param
	 */
	public void Register(RegisterParam param , LogicHandler<RegisterResult> handler);
	/**
	 * 发送邮件
	 * @param param
	 */
	public void SendMail(SendMailParam param , LogicHandler<SendMailResult> handler);
	/**
	 * 用户登陆
	 * @param param
	 */
	public void Login(LoginParam param , LogicHandler<LoginResult> handler);
	/**
	 * 更新用户信息
	 * @param param
	 */
	public void UpdateUserInfo(UpdateUserInfoParam param , LogicHandler<UpdateUserInfoResult> handler);
	/**
	 * 获取我的主页信息
	 * @param param
	 */
	public void GetMyHomePageInfo(GetMyHomePageInfoParam param , LogicHandler<GetMyHomePageInfoResult> handler);
	/**
	 * 举报用户
	 */
	public void ReportUser(ReportUserParam param , LogicHandler<ReportUserResult> handler);
	/**
	 * 创建文件夹
	 * @param param
	 */
	public void CreateFolder(CreateFolderParam param , LogicHandler<CreateFolderResult> handler);
	/**
	 * 重命名文件夹
	 * @param param
	 */
	public void RenameFolder(RenameFolderParam param , LogicHandler<RenameFolderResult> handler);
	/**
	 * 获取文件
	 * @param param
	 */
	public void GetDocument(GetDocumentParam param , LogicHandler<GetDocumentResult> handler);
	/**
	* 文件评论
	* @param param
	*/
	public void CommentDocument(CommentDocumentParam param , LogicHandler<CommentDocumentResult> handler);
	/**
	 * 预约微件自动打印
	 * @param param
	 */
	public void XZPrint(XZPrintParam param , LogicHandler<XZPrintResult> handler);
	/**
	 * 文件移动到回收站
	 * @param param
	 */
	public void AddToGarbage(AddToGarbageParam param , LogicHandler<AddToGarbageResult> handler);
	/**
	 * 获取所有订阅号信息
	 * @param param
	 */
	public void GetSubscribeInfo(GetSubscribeInfoParam param, LogicHandler<GetSubscribeInfoResult> handler);
	/**
	 * 我的订阅
	 * @param param
	 */
	public void MySubscriptions(MySubscriptionsParam param , LogicHandler<MySubscriptionsResult> handler);
	/**
	 * 获取打印价格
	 * @param param
	 */
	public void GetPrintPrice(GetPrintPriceParam param , LogicHandler<GetPrintPriceResult> handler);
	/**
	 * 获取时光轴
	 * @param param
	 */
	public void GetTimeMachineInfo(GetTimeMachineParam param , LogicHandler<GetTimeMachineResult> handler);
	/**
	 * 重新生成文档缩略图
	 * @param param
	 */
	public void RefreshFileImages(RefreshFileImagesParam param , LogicHandler<RefreshFileImagesResult> handler);
	/**
	 * 用户订阅接口
	 * @param param
	 */
	public void SubscribeUser(SubscribeUserParam param , LogicHandler<SubscribeUserResult> handler);
	/**
	 * 订阅推送清零
	 * @param param
	 */
	public void ClearPushNum(ClearPushNumParam param , LogicHandler<ClearPushNumResult> handler);
	/**
	 * 取消订阅
	 * @param param
	 */
	public void CancelSubscribe(CancelSubscribeParam param , LogicHandler<CancelSubscribeResult> handler);
	/**
	 * 下载文件
	 * @param param
	 */
	public void DownloadFile(DownloadFileParam param , LogicHandler<DownloadFileResult> handler);
	/**
	 * 获取云包资料
	 * @param param
	 */
	public void GetCloudBagInfo(GetCollegesParam param , LogicHandler<GetCloudBagInfoResult> handler);
	/**
	 * 上传图片
	 * @param param
	 */
	public void UploadImage(UploadImageParam param , LogicHandler<UploadImageResult> handler,FileUploadProcess.OnUploadProcessListener listener);

	/**
	 * 文件备注
	 * @param param
	 */
	public void RemarkFile(RemarkFileParam param , LogicHandler<RemarkFileResult> handler);

	/**
	 * 根据版本号进行更新
	 * @param param
	 */
	public void UpdateByVersion(UpdateApkParam param , LogicHandler<UpdateApkResult> handler);

	/**
	 * 收藏文件
	 * @param param
	 * @param handler
	 */
	public void CollectFile(CollectFileParam param, LogicHandler<CollectFileResult> handler);

	/**
	 * 取消收藏
	 * @param param
	 * @param handler
	 */
	public void UnCollectFile(UnCollectFileParam param, LogicHandler<UnCollectFileResult> handler);


	/**
	 * 搜索
	 * @param param
	 * @param handler
	 */
	public void SearchDocument(SearchDocumentParam param, LogicHandler<SearchDocumentResult> handler);

	
	/**
	 * 获取该用户发布的文件
	 * @param param
	 * @param handler
	 */
	public void GetUserDocuments(GetUserDocumentsParam param, LogicHandler<GetUserDocumentsResult> handler);
	
	/**
	 * 下载到本地SD卡
	 * @param param
	 * @param handler
	 */
	public void DownLoadFileToSDCard(DownLoadFileToSDCardParam param, LogicHandler<DownLoadFileToSDCardResult> handler); 
	
	
	/**
	 * 客户端支付结果
	 * @param param
	 * @param handler
	 */
	public void ClientPayResult(ClientPayResultParam param, LogicHandler<ClientPayResultResult> handler);
	
	/**
	 * 发布管理
	 * @param param
	 * @param handler
	 */
	public void PublishManager(PublishManagerParam param, LogicHandler<PublishManagerResult> handler);

	/**
	 * 初始化发布
	 * @param param
	 * @param handler
	 */
	public void BeginPublich(BeginPublishParam param, LogicHandler<BeginPublishResult> handler);

	/**
	 * 确认发布
	 * @param param
	 * @param handler
	 */
	public void PublishDocument(PublishDocumentParam param, LogicHandler<PublishDocumentResult> handler);

	/**
	 * 更换路径
	 * @param param
	 * @param handler
	 */
	public void MoveFile(MoveFileParam param, LogicHandler<MoveFileResult> handler);

	/**
	 * 获取学校信息
	 * @param param
	 * @param handler
	 */
	public void GetSchoolInfo(GetSchoolInfoParam param, LogicHandler<GetSchoolInfoResult> handler);

	
}
