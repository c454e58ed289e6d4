/*
 * A singleton facade lets an Android client manage a user's watched stocks and fetch quotes,
 * attention figures, chart images and update info from a stock service, and register users. Every
 * call follows one pattern. It validates inputs, checks the network with the stored activity and
 * may convert codes through the cached stock table. It then builds RequestParams with a numeric
 * type from RequestFactory, runs it on a new RequestService and maps the first entity, or the
 * whole list, into a response with state 0 or 1 and an error message. initialize must run first,
 * because it sets the activity, the stock cache session and the screen and device values in
 * NetworkState; the static groupid is shared by the add and delete calls and cleared on every
 * initialize.
 */
package com.talrilia.stock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talrilia.entity.AttentionResponse;
import com.talrilia.entity.MyGoodsManageResponse;
import com.talrilia.entity.MyStockResponse;
import com.talrilia.entity.RegisterRequest;
import com.talrilia.entity.RegisterResponse;
import com.talrilia.entity.RespondResult;
import com.talrilia.entity.SoftUpdateResponse;
import com.talrilia.entity.StockImageResponse;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoginResult;
import unnamed.NetworkState;
import unnamed.OperationResult;
import unnamed.RequestException;
import unnamed.RequestFactory;
import unnamed.RequestParams;
import unnamed.RequestService;
import unnamed.StockGroup;
import unnamed.StockInfoCache;
import unnamed.StockRecord;
import unnamed.StockUtils;

public class TalriLiaStockInterface {

	/**
	 * Group id sent with request types 5 and 6 in the add and delete calls; it is public and
	 * static, so any code can change it, and initialize resets it to the empty string.
	 */
	public static String groupid = "";

	/**
	 * Lazily created single instance; the constructor is private, so getIntance is the only way to
	 * obtain it.
	 */
	private static TalriLiaStockInterface instance = null;
	/**
	 * Stock table cache built in initialize; its entries back the code conversion in
	 * findStockCodes and the local search, so those paths need initialize to have run.
	 */
	private StockInfoCache session;
	/**
	 * Activity stored by initialize and passed to every network availability check.
	 */
	private Activity activity;

	/**
	 * 
	 * <br>功能简述:单例模式获取实例
	 * <br>功能详细描述:创建HeXunStockInterface单例的实例，并返回实例
	 * <br>注意:只能通过此方法获取实例对象
	 * @return
	 */
	public static TalriLiaStockInterface getIntance() {
		// Creates the instance on the first call and returns the same object afterwards, so the
		// session and activity set by initialize are shared by all callers.
		if (instance == null) {
			instance = new TalriLiaStockInterface();
		}
		return instance;
	}

	private TalriLiaStockInterface() {
	}

	/**
	 * 
	 * <br>功能简述:增加自选股
	 * <br>功能详细描述:
	 * <br>注意:股票代码先转换为内码再上传
	 * @param cookie用户令牌
	 * @param stockCode 股票代码
	 * @return
	 */
	public MyGoodsManageResponse addMyGoods(String cookie, String stockCode){
		MyGoodsManageResponse response = new MyGoodsManageResponse();
		// Either an empty cookie or an empty stock code returns state 0 with the cookie-empty
		// message.
		if(StockUtils.isEmpty(cookie) || StockUtils.isEmpty(stockCode)){
			response.setState(0);
			response.setErrorInfo("用户cookie为空");
			return response;
		}
		// The network check comes before the code lookup, so an offline caller gets the network
		// message even for an unknown code.
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		// Converts the user-facing stock code into inner codes with the cached table; an empty
		// result means the code was not found and no request is sent.
		String findStockCodes = StockUtils.findStockCodes(session.entries, stockCode);
		if(StockUtils.isEmpty(findStockCodes)){
			response.setState(0);
			response.setErrorInfo("股票代码错误");
			return response;
		}
		// A new RequestService is created for each call; no service object is kept between calls.
		RequestService requestService = new RequestService();
		// Request type 5 carries the shared groupid, the converted codes and the cookie;
		// delMyGoods builds the same shape with type 6.
		RequestParams requestParams = RequestFactory.createForType(5, groupid, findStockCodes, cookie);
		List entites;
		try {
			// Any RequestException ends the call with state 0 and the add-failed message; the
			// exception itself is dropped.
			entites = requestService.query(requestParams);
		}catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("增加失败");
			return response;
		}
		// A null or empty entity list counts as failure, because the outcome is read from the
		// first element only.
		if (entites == null || entites.isEmpty()) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		// The first entity is cast to OperationResult and its success flag and message are copied
		// straight into the response, so the state here is whatever the server reports rather than
		// a fixed 1.
		OperationResult result = (OperationResult) entites.get(0);
		response.setState(result.getSuccess());
		response.setErrorInfo(result.getMessage());
		return response;
	}

	/**
	 * 
	 * <br>功能简述:根据用户cookie，添加自选股
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param cookie
	 * @param innerCode
	 * @return
	 */
	public MyGoodsManageResponse addMyGoods_new(String cookie, String innerCode){
		// Same flow as addMyGoods, but the caller already supplies the inner code, so no cache
		// lookup is done and session is not read.
		MyGoodsManageResponse response = new MyGoodsManageResponse();
		if (StockUtils.isEmpty(cookie)) {
			response.setState(0);
			response.setErrorInfo("用户cookie为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		// Here the inner code is checked after the network, so an empty code while offline reports
		// the network message.
		if (StockUtils.isEmpty(innerCode)) {
			response.setState(0);
			response.setErrorInfo("股票内码为空");
			return response;
		}
		RequestService requestService = new RequestService();
		// Logs the inner code and the current groupid at verbose level before the request is
		// built.
		Log.v("weibo...","innerCode="+innerCode+";groupid="+groupid);
		RequestParams requestParams = RequestFactory.createForType(5, groupid, innerCode, cookie);
		List entites;
		try {
			entites = requestService.query(requestParams);
		} catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("增加失败");
			return response;
		}
		if (entites == null || entites.isEmpty()) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		OperationResult operationResult = (OperationResult) entites.get(0);
		response.setState(operationResult.getSuccess());
		response.setErrorInfo(operationResult.getMessage());
		return response;
	}

	/**
	 * 
	 * <br>功能简述:删除自选股
	 * <br>功能详细描述:
	 * <br>注意:根据用户cookie删除自选股，股票代码先转换为内码再上传
	 * @param cookie
	 * @param stockCode
	 * @return
	 */
	public MyGoodsManageResponse delMyGoods(String cookie,String stockCode){
		// Mirrors addMyGoods step for step, with request type 6 and delete-failed messages in
		// place of add-failed ones.
		MyGoodsManageResponse response = new MyGoodsManageResponse();
		if(StockUtils.isEmpty(cookie) || StockUtils.isEmpty(stockCode)){
			response.setState(0);
			response.setErrorInfo("用户cookie为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		// Converts the stock code to inner codes from the cache; an unknown code stops here with
		// state 0 and no request.
		String findStockCodes = StockUtils.findStockCodes(session.entries, stockCode);
		if(StockUtils.isEmpty(findStockCodes)){
			response.setState(0);
			response.setErrorInfo("股票代码错误");
			return response;
		}
		RequestService requestService = new RequestService();
		RequestParams requestParams = RequestFactory.createForType(6, groupid, findStockCodes, cookie);
		List entites;
		try {
			entites = requestService.query(requestParams);
		}catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("删除失败");
			return response;
		}
		if (entites == null || entites.isEmpty()) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		OperationResult result = (OperationResult) entites.get(0);
		response.setState(result.getSuccess());
		response.setErrorInfo(result.getMessage());
		return response;
	}

	/**
	 * 
	 * <br>功能简述:根据用户cookie，删除自选股,输入股票内码
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param cookie
	 * @param innerCode
	 * @return
	 */
	public MyGoodsManageResponse delMyGoods_new(String cookie, String innerCode){
		// Takes an inner code directly and sends request type 6 without any cache conversion.
		MyGoodsManageResponse response = new MyGoodsManageResponse();
		if (StockUtils.isEmpty(cookie)) {
			response.setState(0);
			response.setErrorInfo("用户cookie为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		if(StockUtils.isEmpty(innerCode)){
			response.setState(0);
			response.setErrorInfo("股票代码错误");
			return response;
		}
		RequestService requestService = new RequestService();
		RequestParams requestParams = RequestFactory.createForType(6, groupid, innerCode, cookie);
		List entites;
		try {
			entites = requestService.query(requestParams);
		}catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("删除错误");
			return response;
		}
		if (entites == null || entites.isEmpty()) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		OperationResult result = (OperationResult) entites.get(0);
		response.setState(result.getSuccess());
		response.setErrorInfo(result.getMessage());
		return response;
	}


	/**
	 * 
	 * <br>功能简述：获取用户自选股列表
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param requestId 用户cookie
	 * @param content 获取到的结果填充到content中
	 * @return 返回操作结果 state : 0-失败，1-成功  errorInfo : 错误信息
	 */
	public RespondResult getMyGoods(String requestId,StringBuffer content){
		// State is preset to 1, so any path that reaches the end succeeds; each earlier exit
		// overwrites it with 0.
		RespondResult response = new RespondResult();
		response.setState(1);
		if(StockUtils.isEmpty(requestId)){
			response.setState(0);
			response.setErrorInfo("用户cookie为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		
		RequestService requestService = new RequestService();
		// Request type 4 carries only the cookie text; the first entity of the reply is cast to
		// StockGroup.
		RequestParams requestParams = RequestFactory.createWithText(4,requestId);
		List entites;
		try {
			entites = requestService.query(requestParams);
		}catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("获取失败");
			return response;
		}
		if (entites == null || entites.isEmpty()) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		StockGroup result = (StockGroup) entites.get(0);
		// A null group or an empty code string still returns success with content unchanged;
		// otherwise only what getFirstResult extracts from the code string is used.
		if(result != null && !StockUtils.isEmpty(result.getStockCodes())){
			String s = StockUtils.getFirstResult(result.getStockCodes());
			// The result is appended rather than assigned, so anything already in content stays in
			// front of it.
			content.append(s);
		}
		return response;

	}

	/**
	 * 
	 * <br>功能简述:根据用户cookie获取自选股
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param cookie
	 * @param content 获取到的数据填充到content中
	 * @return
	 */
	public RespondResult getMyGoods_new(String cookie, StringBuffer content){
		// State is preset to 1 as in getMyGoods, so only the early exits report failure.
		RespondResult response = new RespondResult();
		response.setState(1);
		if (StockUtils.isEmpty(cookie)) {
			response.setState(0);
			response.setErrorInfo("用户cookie为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		RequestService requestService = new RequestService();
		Log.v("weibo...", "getMyGoods_new");
		// Builds the same type 4 request with the cookie as getMyGoods does, after a fixed verbose
		// log line.
		RequestParams requestParams = RequestFactory.createWithText(4, cookie);
		List entites;
		try {
			entites = requestService.query(requestParams);
		} catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("获取失败");
			return response;
		}
		if(entites == null || entites.isEmpty()){
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		StockGroup stockGroup = (StockGroup) entites.get(0);
		// The whole code string is appended as returned, without getFirstResult and without the
		// null checks getMyGoods makes.
		content.append(stockGroup.getStockCodes());
		return response;
	}

	/**
	 * 
	 * <br>功能简述：根据股票代码获取自选股列表信息
	 * <br>功能详细描述：
	 * @param stockCode 自选股股票代码拼串
	 * @param list 结果填充到list中
	 * @return
	 */
	public RespondResult getMyStock(String stockCode,List list){
		// Fills the caller's list with one MyStockResponse per returned StockRecord; the list is
		// appended to and never cleared.
		RespondResult response = new RespondResult();
		if(stockCode == null || stockCode.length() == 0){
			response.setState(0);
			response.setErrorInfo("自选股代码拼串为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}

		// Converts the joined stock codes to inner codes through the cache, then builds request
		// type 1 with them and the range arguments 0 and 1.
		String findStockCodes = StockUtils.findStockCodes(session.entries, stockCode);
		RequestParams requestParams = RequestFactory.createWithStockAndRange(1,findStockCodes,0,1);
		RequestService requestService = new RequestService();
		List entities;
		try {
			entities = requestService.query(requestParams);
		}catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("获取失败");
			return response;
		}
		// Only null fails here; an empty list falls through and returns state 1 with nothing
		// added.
		if (entities == null) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		if (entities != null && entities.size() > 0) {
			for (int i = 0; i < entities.size(); i++) {
				MyStockResponse stockResponse = new MyStockResponse();
				StockRecord entity = (StockRecord) entities.get(i);
				// Record fields are read by position: 4 name, 3 code, 5 latest price, 6 rise and 7
				// markup; getMyStock_new uses the same indexes.
				stockResponse.setStock_name(entity.getField(4));
				stockResponse.setStock_code(entity.getField(3));
				stockResponse.setNewprice(entity.getField(5));
				stockResponse.setRise(entity.getField(6));
				stockResponse.setMarkUp(entity.getField(7));
				list.add(stockResponse);
			}
		}
		// State becomes 1 only here, after all rows have been added.
		response.setState(1);
		return response;
	}

	/**
	 * 
	 * <br>功能简述:根据股票内码获取自选股列表
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param stockCode
	 * @param list
	 * @return
	 */
	public RespondResult getMyStock_new(String stockCode, List list){
		// Same as getMyStock, but the codes are sent as given without cache conversion.
		RespondResult response = new RespondResult();
		if(stockCode == null || stockCode.length() == 0){
			response.setState(0);
			response.setErrorInfo("自选股代码拼串为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		RequestParams requestParams = RequestFactory.createWithStockAndRange(1,stockCode,0,1);
		RequestService requestService = new RequestService();
		List entities;
		try {
			entities = requestService.query(requestParams);
		}catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("获取失败");
			return response;
		}
		if (entities == null) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		if (entities != null && entities.size() > 0) {
			for (int i = 0; i < entities.size(); i++) {
				MyStockResponse stockResponse = new MyStockResponse();
				StockRecord entity = (StockRecord) entities.get(i);
				// Also copies field 1 as the inner code, which getMyStock leaves unset.
				stockResponse.setInnerCode(entity.getField(1));
				stockResponse.setStock_name(entity.getField(4));
				stockResponse.setStock_code(entity.getField(3));
				stockResponse.setNewprice(entity.getField(5));
				stockResponse.setRise(entity.getField(6));
				stockResponse.setMarkUp(entity.getField(7));
				list.add(stockResponse);
			}
		}
		response.setState(1);
		return response;
	}


	/**
	 * 
	 * <br>功能简述：软件更新
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param pid 软件唯一辨认码
	 * @return
	 */
	public SoftUpdateResponse getSoftUpdateInfo(String pid){
		// The network is checked before the pid, so offline calls report the network message even
		// when the pid is empty.
		SoftUpdateResponse response = new SoftUpdateResponse();
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		if(StockUtils.isEmpty(pid)){
			response.setState(0);
			response.setErrorInfo("pid为空");
			return response;
		}
		// Request type 10 carries the pid as its label.
		RequestParams requestParams = RequestFactory.createWithLabel(10, pid);
		RequestService requestService = new RequestService();
		List entities;
		try {
			entities = requestService.query(requestParams);
		} catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("获取失败");
			return response;
		}
		if (entities == null || entities.isEmpty()) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		response.setState(1);
		// The first entity is cast to String and stored as the update text; a non-String entity
		// would throw ClassCastException.
		response.setUpdateInfo((String) entities.get(0));
		return response;
	}
	/**
	 * 
	 * <br>功能简述：注册用户
	 * <br>功能详细描述：
	 * @param request注册用户所需要的信息
	 * StockParam:
			  username - 用户名
			  password - 密码
			  email－邮箱地址
			  mobile－手机号码
	 * @return 注册操作的结果，errorInfo - 错误信息
	 */
	public RegisterResponse register(RegisterRequest request){
		// A null request fails at once; its fields are only read after the network check passes.
		RegisterResponse response = new RegisterResponse();
		if(request == null){
			response.setState(0);
			response.setErrorInfo("注册信息为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		// Request type 2 carries the username, password, email and mobile number in that order.
		RequestParams requestParams = RequestFactory.createWithFourFields(2, request.getUsername(),request.getPassword(),request.getEmail(),request.getMobile());
		RequestService requestService = new RequestService();
		List entites;
		try {
			entites = requestService.query(requestParams);
		} catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("注册失败");
			return response;
		}
		if (entites == null || entites.size() == 0) {
			response.setState(0);
			response.setErrorInfo("注册数据为空");
			return response;
		}
		// The first entity is read as a LoginResult and its status is mapped to a state: 200 gives
		// 1, while 105, 107, 108 and 109 give 0 with messages for a taken username, a taken email,
		// a taken mobile number and an unknown error.
		LoginResult res = (LoginResult) (entites).get(0);
		// For any other status none of these branches runs, so state and error info stay as the
		// new RegisterResponse had them.
		if(res.getStatus() == 200){
			response.setState(1);
		}
		if (res.getStatus() == 105) {
			response.setState(0);
			response.setErrorInfo("用户名已存在，请更换用户名");
		}
		if (res.getStatus() == 107) {
			response.setState(0);
			response.setErrorInfo("邮箱已存在，请更换邮箱");
		}
		if (res.getStatus() == 108) {
			response.setState(0);
			response.setErrorInfo("手机号已存在，请更换手机号");
		}
		if (res.getStatus() == 109) {
			response.setState(0);
			response.setErrorInfo("未知错误，请重新注册");
		}
		return response;
	}

	/**
	 * 
	 * <br>功能简述:查询股票
	 * <br>功能详细描述:根据输入的股票代码或股票名称查询股票，结果放入返回的列表
	 * <br>注意:
	 * @param keyStock 输入的股票代码或者股票名称
	 */
	public List searchStock(String keyStock){
		// Works only on local data: keyStock is matched against the cached table with no network
		// check, so it works offline once initialize has loaded the cache; an empty list means no
		// match.
		final List searchList =new ArrayList();
		StockUtils.collectSearchResults(session.entries, searchList, keyStock);
		return searchList;
	}
	
	/**
	 * 
	 * <br>功能简述:个股图表请求
	 * <br>功能详细描述:根据股票代码返回股票图表
	 * <br>注意:
	 * @param stockCode
	 * @return
	 */
	public StockImageResponse getStockImage(String stockCode) {
		StockImageResponse response = new StockImageResponse();
		// State starts at 1 and the bitmap is stored whatever loadStockImage returns, so callers
		// should look at the bitmap as well as the state.
		response.setState(1);
		if(StockUtils.isEmpty(stockCode)){
			response.setState(0);
			response.setErrorInfo("股票为空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		Bitmap stockImage = StockUtils.loadStockImage(stockCode);
		response.setBm(stockImage);
		return response;
	}

	/**
	 * 
	 * <br>功能简述:获取股票关注度排行列表
	 * <br>功能详细描述:
	 * <br>注意:股票关注度列表通过List传回
	 * @param list 股票关注度排行列表
	 */
	public RespondResult getAttentionRank(List list){
		// Request type 9 takes no arguments; all returned entities are appended to the caller's
		// list without conversion.
		RespondResult respondResult = new RespondResult();
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			respondResult.setState(0);
			respondResult.setErrorInfo("网络不稳定");
			return respondResult;
		}
		RequestParams requestParams = RequestFactory.createRequest(9);
		RequestService requestService = new RequestService();
		List entites;
		try {
			entites = requestService.query(requestParams);
		} catch (RequestException e) {
			respondResult.setState(0);
			respondResult.setErrorInfo("获取失败");
			return respondResult;
		}
		// Only null fails; an empty reply returns state 1 and leaves the list unchanged.
		if (entites == null) {
			respondResult.setState(0);
			respondResult.setErrorInfo("数据为空");
			return respondResult;
		}
		list.addAll(entites);
		respondResult.setState(1);
		return respondResult;
	}

	/**
	 * 
	 * <br>功能简述:股票关注度请求（单支）
	 * <br>功能详细描述:根据股票代码返回股票关注度此为单支返回
	 * <br>注意: 请求类型为8
	 * @param stockCode 股票代码
	 */
	public AttentionResponse getStockAttention(String stockCode){
		AttentionResponse response = new AttentionResponse();
		if(StockUtils.isEmpty(stockCode)){
			response.setState(0);
			response.setErrorInfo("股票代码空");
			return response;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			response.setState(0);
			response.setErrorInfo("网络不稳定");
			return response;
		}
		String mhsp = "";
		// The market suffix picks a prefix: ".sz" gives "10" and ".sh" gives "20", and any other
		// suffix ends with state 0. For example, if the suffix for "600000" is ".sh", request type
		// 8 is sent with "20600000".
		String markSuffix = StockUtils.getMarketSuffix(stockCode);
		if (".sz".equals(markSuffix)) {
			mhsp = "10";
		}else if (".sh".equals(markSuffix)){
			mhsp = "20";
		}else {
			response.setState(0);
			response.setErrorInfo("股票代码错误");
			return response;
		}
		RequestParams requestParams = RequestFactory.createWithValue(8, mhsp+stockCode);
		RequestService requestService = new RequestService();
		List entites;
		try {
			entites = requestService.query(requestParams);
		} catch (RequestException e) {
			response.setState(0);
			response.setErrorInfo("获取失败");
			return response;
		}
		if (entites == null || entites.isEmpty()) {
			response.setState(0);
			response.setErrorInfo("数据为空");
			return response;
		}
		// The first entity's toString is stored as the attention value, so any entity type is
		// accepted here.
		String attStock = entites.get(0).toString();
		response.setState(1);
		response.setAttention(attStock);
		return response;
	}

	/**
	 * 
	 * <br>功能简述:股票关注度请求（批量）
	 * <br>功能详细描述:多支股票关注度请求为一次性返回,返回的结果放到list当中
	 * <br>注意:
	 * @param stockCode
	 * @param response
	 */
	public RespondResult getBatchStockAttention(String stockCode , List response){
		// Converts the codes through the cache, then sends request type 11; all entities are
		// appended to the caller's list, and an empty reply still counts as success.
		RespondResult respondResult = new RespondResult();
		if(StockUtils.isEmpty(stockCode)){
			respondResult.setState(0);
			respondResult.setErrorInfo("股票代码为空");
			return respondResult;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			respondResult.setState(0);
			respondResult.setErrorInfo("网络不稳定");
			return respondResult;
		}
		// An empty conversion means none of the codes were found in the cache, and no request is
		// sent.
		String findStockCodes = StockUtils.findStockCodes(session.entries, stockCode);
		if(StockUtils.isEmpty(findStockCodes)){
			respondResult.setState(0);
			respondResult.setErrorInfo("股票代码错误");
			return respondResult;
		}
		RequestParams requestParams = RequestFactory.createWithCode(11, findStockCodes);
		RequestService requestService = new RequestService();
		List entites;
		try {
			entites = requestService.query(requestParams);
		} catch (RequestException e) {
			respondResult.setState(0);
			respondResult.setErrorInfo("获取失败");
			return respondResult;
		}
		if (entites == null) {
			respondResult.setState(0);
			respondResult.setErrorInfo("数据为空");
			return respondResult;
		}
		response.addAll(entites);
		respondResult.setState(1);
		return respondResult;
	}

	/**
	 * 
	 * <br>功能简述:股票关注度请求，输入股票内码
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param stockCode
	 * @param response
	 * @return
	 */
	public RespondResult getBatchStockAttention_new(String stockCode, List response){
		// Same as getBatchStockAttention, but the inner codes are sent as given without cache
		// conversion.
		RespondResult respondResult = new RespondResult();
		if(StockUtils.isEmpty(stockCode)){
			respondResult.setState(0);
			respondResult.setErrorInfo("股票内码为空");
			return respondResult;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			respondResult.setState(0);
			respondResult.setErrorInfo("网络不稳定");
			return respondResult;
		}
		RequestParams requestParams = RequestFactory.createWithCode(11, stockCode);
		RequestService requestService = new RequestService();
		List entites;
		try {
			entites = requestService.query(requestParams);
		} catch (RequestException e) {
			respondResult.setState(0);
			respondResult.setErrorInfo("获取失败");
			return respondResult;
		}
		if (entites == null) {
			respondResult.setState(0);
			respondResult.setErrorInfo("数据为空");
			return respondResult;
		}
		response.addAll(entites);
		respondResult.setState(1);
		return respondResult;
	}
	
	/**
	 * 
	 * <br>功能简述:获取股票批量内码
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param code 输入股票代码
	 * @param stockCodes 填充批量股票内码
	 */
	public RespondResult transBatchInteriorCode(String code , StringBuffer stockCodes){
		// Only converts codes through the local cache and sends no request, yet it still returns
		// state 0 when the network is unavailable.
		RespondResult respondResult = new RespondResult();
		if(StockUtils.isEmpty(code)){
			respondResult.setState(0);
			respondResult.setErrorInfo("股票代码为空");
			return respondResult;
		}
		boolean isNetworkAvailable = NetworkState.isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			respondResult.setState(0);
			respondResult.setErrorInfo("网络不稳定");
			return respondResult;
		}
		String findStockCodes = StockUtils.findStockCodes(session.entries, code);
		if(StockUtils.isEmpty(findStockCodes)){
			respondResult.setState(0);
			respondResult.setErrorInfo("股票代码错误");
			return respondResult;
		}
		respondResult.setState(1);
		// The converted codes are appended to the caller's buffer, after anything already in it.
		stockCodes.append(findStockCodes);
		return respondResult;
	}
	/**
	 * 
	 * <br>功能简述：1、初始化屏幕参数
	 * <br>功能详细描述：
	 * <br>注意：
	 * @param activity
	 */
	public void initialize(Activity activity){
		// Must run before any other method: it stores the activity that every network check uses
		// and builds the session that code conversion and search read.
		this.activity = activity;
		Object telephonyManager = this.activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony service is stored in NetworkState only when it really is a
		// TelephonyManager.
		if(telephonyManager != null && telephonyManager instanceof TelephonyManager){
			NetworkState.telephonyManager = (TelephonyManager) telephonyManager;
		}
		// The device ID is read from the telephony service and kept in NetworkState.apnName.
		NetworkState.apnName = ((TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// 2.获取View的区域尺寸
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Drawable barDrawable = this.activity.getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		NetworkState.screenWidth = displayMetrics.widthPixels ;
		// Screen height is the display height minus the intrinsic height of the system phone-call
		// status icon; for example, a 1280 pixel display and a 38 pixel icon give 1242.
		NetworkState.screenHeight = displayMetrics.heightPixels - barDrawable.getIntrinsicHeight();

		// A new cache is built on each call, loaded and then asked to fetch updates, replacing any
		// earlier session.
		session = new StockInfoCache(this.activity);
		session.load();
		session.fetchUpdates();
		// groupid is reset here, so a group set before re-initializing is lost.
		groupid = "";
	}
}
