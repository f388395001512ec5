/*
 * A PK (match) plugin that exchanges protobuf messages with a game server over a websocket. Each
 * request builds a protobuf message, has Util.buildSendData frame it under a numeric message ID,
 * and hands it to WSService. Incoming frames arrive in checkWSData, which routes by ID to a
 * handler that parses the payload, renders it as JSON and passes it to the listener from
 * getPKRespones. The constructor creates PKData and WSService, and onActiveModule fills
 * mPKData.mSDKData, which the connect, heartbeat and resume requests read. The friend record query
 * uses HTTP POST instead of the socket.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.googlecode.protobuf.format.JsonFormat;
import com.pelbenor.sdk.IHTTPCallback;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.pk.PkEvent;
import com.pelbenor.sdk.pk.PelbenorPKBase;

import java.util.HashMap;
import java.util.TreeMap;

public class PelbenorPKPlugin extends PelbenorPKBase {
	public static final String TAG = "PelbenorPKPlugin";
	private final String PELBENOR_SERVER_URL = "https://test.pk.example/";	//vsgogo服务器地址
	/**
	 * Endpoint that getFriendPKRecord posts to; it is built from the base URL above.
	 */
	private final String FRIEND_PK_RECORD = PELBENOR_SERVER_URL + "api/getMessage";//好友对战记录
	/**
	 * This object is shared with WSService. It becomes null after onDestroyModule, which is the
	 * condition every request method checks before it returns 1.
	 */
	private PKData mPKData = null;
	private WSService mWSService = null;
	private Context mContext = null;
	
	/**
	 * 创建
	 * @param ctx
	 * @param wsServerRequURL websocket服务器地址
	 * @param timeOut 失败时尝试连接时间间隔
	 */
	public PelbenorPKPlugin(Context ctx, String wsServerRequURL, int timeOut) {
		// The websocket URL and reconnect interval are stored in PKData rather than in this class,
		// so WSService reads them from the same object it is given below.
		mPKData = new PKData();
		mPKData.WEBSOCKET_SERVER_REQU_URL = wsServerRequURL;
		mPKData.ReconnectTime = timeOut;
		mContext = ctx;
		// WSService gets this plugin and the same PKData reference, so the onLine and mSDKData
		// values written here are visible to it.
		mWSService = new WSService(this, mContext ,mPKData);
	}
	
	/**
	 * 当激活插件
	 */
	@Override
	public void onActiveModule() {
		// This copies the SDK credentials and HTTP client from the base class. sendConnectRequest
		// reads LoginRandom and Token from mSDKData, so this has to happen before the connect
		// request is sent.
		mPKData.mSDKData = getSDKData();
		mWSService.setHTTP(getHTTP());
	}
	
	/**
	 * 当挂起插件
	 */
	@Override
	public void onPauseModule() {
		// Pausing only exits the socket. Unlike onClose, it does not fire a PkEvent to listeners.
		mWSService.exit();
	}
	
	/**
	 * 当恢复插件
	 */
	@Override
	public void onResumeModule() {
		mWSService.open();
	}
	
	/**
	 * 当销毁插件
	 */
	@Override
	public void onDestroyModule() {
		// The service is torn down before its shared PKData, and all three references are then
		// nulled. After that, isOnline returns false and request methods return 1 without sending.
		mWSService.destroy();
		mPKData.destroy();
		mContext = null;
		mWSService = null;
		mPKData = null;
	}
	
	/**
	 * 当websocket接收到内容
	 */
	public void checkWSData(long msgID, byte[] data) {
		//建立连接回应
		if (msgID == 1002L) {
			// Most replies use their request ID plus one (1001→1002, 1003→1004, 1023→1024,
			// 1051→1052, 1031→1032, 1033→1034, 1017→1018, 1035→1036, 1011→1012, 1055→1056). IDs
			// 1022, 1026 and 1030 have no request in this class, and any ID not listed here is
			// ignored.
			ConnectResponse(data); 
		} else if (msgID == 1004L) {
			// 心跳回应
			Log.d(TAG, "RECE: [code:1004]");
		} else if (msgID == 1024L) {
			//进入单人对战队列回应  (需等待)
			MatchingSingleResponse(data);
		} else if (msgID == 1026L) {
			//确定开始游戏回应   (直接开始，不需等待)
			MatchStartGameResponse(data);
		} else if (msgID == 1052L) {
			//进入排位赛队列回应  (需等待)
			MatchingGameResponse(data);
		} else if (msgID == 1022L) {
			//接收到未完成对战回应  (提示用户)
			LckResponse(data);
		} else if (msgID == 1032L) {
			//确定开始游戏回应
			StartAgainGameResponse(data);
		} else if (msgID == 1034L) {
			//等待对手确定开始游戏回应（需等待）
			AgreeStartAgainGameResponse(data);
		} else if (msgID == 1030L) {
			//对战开始回应
			PkResponse(data);
		}
		// custom
		else if (msgID == 1018L) {
			// 1018 answers the shared 1017 chat message. It is forwarded as CustomResponse type 0
			// whether the request was a PK invite (chat type 3) or a gift (chat type 4).
			GiftResponse(data);
		} else if (msgID == 1036L) {
			//响应好友邀请PK回应
			AgreePkResponse(data);
		} else if (msgID == 1012L) {
			//退出描述回应
			LeaveRoomResponse(data);
		} else if (msgID == 1056L) {
			//拒绝对方组队游戏
			RejectPkResponse(data);
		} 
	}
	
	
	
	/**
	 * @category 发送请求
	 */
	/**
	 * 请求连接
	 */
	public void sendConnectRequest() {
		// When the socket is not connected, nothing is sent and the caller is not told.
		if (mWSService.isConnected()) {
			Log.d(TAG, "SEND: [code:1001]");
			PelbenorWebsocketData.ConnectRequest.Builder builder = PelbenorWebsocketData.ConnectRequest.newBuilder();
			builder.setLoginRandom(mPKData.mSDKData.LoginRandom);
			builder.setToken(mPKData.mSDKData.Token);
			byte[] protoData = builder.build().toByteArray();
			// The payload is framed with ID 1001, and the server's reply is routed back through
			// checkWSData as 1002.
			byte[] data = Util.buildSendData(1001L, protoData);
			mWSService.sendBinaryMessage(data);
		}
	}
	
	/**
	 * 处理连接回应
	 * @param data
	 */
	private void ConnectResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1002]");
		try {
			PelbenorWebsocketData.ConnectResponse dp = PelbenorWebsocketData.ConnectResponse.parseFrom(data);
			Log.d(TAG, "[socket data] code: " + dp.getCode() + " msg: " + dp.getMsg());
			// A nonzero code means the server refused the login, so the socket is closed and
			// onLine stays unchanged.
			if (dp.getCode() != 0) {
				mWSService.close();
			} else {
				// onLine is set and the heartbeat started only after a code-0 reply, so isOnline
				// reports true only once the handshake has succeeded.
				mPKData.onLine = true;
				mWSService.startWSHeart();
				try {
					// A listener exception is logged here so it cannot escape into the websocket
					// receive path.
					nSwitch(new PkEvent(true));
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
				}
			}
		} catch (InvalidProtocolBufferException ex) {
			// An unparsable reply is handled like a refusal: the connection is closed.
			Log.d(TAG, ex.toString());
			mWSService.close();
		}
	}
	
	/**
	 * 发送心跳请求
	 */
	public void sendHeartbeatRequest() {
		// As with connect, heartbeats are skipped while disconnected. The token comes from
		// mSDKData.
		if (mWSService.isConnected()) {
			Log.d(TAG, "SEND: [code:1003]");
			PelbenorWebsocketData.HeartbeatRequest.Builder builder = PelbenorWebsocketData.HeartbeatRequest.newBuilder();
			builder.setToken(mPKData.mSDKData.Token);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1003L, protoData);
			mWSService.sendBinaryMessage(data);
		}
	}
	
	/**
	 * 掉线
	 */
	public void offLine() {
		// This null check lets offLine be called after onDestroyModule has cleared mPKData.
		if (mPKData != null) {
			mPKData.onLine = false;
		}
	}
	/**
	 * 是否在线
	 * @return 在线返回true
	 */
	@Override
	public boolean isOnline() {
		return (mPKData == null) ? false : mPKData.onLine;
	}
	
	/**
	 * 前向模块开启
	 */
	@Override
	public void onOpen() {
		// Opening the socket starts the sequence that leads to ConnectResponse, where the online
		// state is actually set.
		mWSService.open();
	}
	
	/**
	 * 前向模块关闭
	 */
	@Override
	public void onClose() {
		mWSService.exit();
		try {
			// Listeners get PkEvent(false) after the socket exits, mirroring the PkEvent(true)
			// sent on a successful connect.
			nSwitch(new PkEvent(false));
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	
	/**
	 * 进入单人对战队列回应  (需等待)
	 * @param data
	 */
	private void MatchingSingleResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1024]");
		try {
			// Every response handler follows the same pattern: parse, print to JSON text with
			// protobuf-java-format's JsonFormat, then forward. On a parse error, the listener is
			// not called at all.
			PelbenorWebsocketData.MatchingSingleResponse dp = PelbenorWebsocketData.MatchingSingleResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().MatchingSingleResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 确定开始游戏回应   (直接开始，不需等待)
	 * @param data
	 */
	private void MatchStartGameResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1026]");
		try {
			// 1026 is pushed by the server when a match starts directly, with no waiting step.
			PelbenorWebsocketData.MatchStartGameResponse dp = PelbenorWebsocketData.MatchStartGameResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().MatchStartGameResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 进入排位赛队列回应  (需等待)
	 * @param data
	 */
	private void MatchingGameResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1052]");
		try {
			PelbenorWebsocketData.MatchingGameResponse dp = PelbenorWebsocketData.MatchingGameResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().MatchingGameResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 接收到未完成对战回应  (提示用户)
	 * @param data
	 */
	private void LckResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1022]");
		try {
			// 1022 reports an unfinished match, and the listener receives it as JSON to prompt the
			// user.
			PelbenorWebsocketData.LckResponse dp = PelbenorWebsocketData.LckResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().LckResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 确定开始游戏回应
	 * @param data
	 */
	private void StartAgainGameResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1032]");
		try {
			PelbenorWebsocketData.StartAgainGameResponse dp = PelbenorWebsocketData.StartAgainGameResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().StartAgainGameResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 等待对手确定开始游戏回应（需等待）
	 * @param data
	 */
	private void AgreeStartAgainGameResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1034]");
		try {
			PelbenorWebsocketData.AgreeStartAgainGameResponse dp = PelbenorWebsocketData.AgreeStartAgainGameResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().AgreeStartAgainGameResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 对战开始回应
	 * @param data
	 */
	private void PkResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1030]");
		try {
			// 1030 is pushed when the match itself begins.
			PelbenorWebsocketData.PkResponse dp = PelbenorWebsocketData.PkResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().PkResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	//custom
	/**
	 * 自定义操作消息（如：赠送礼物）
	 * @param data
	 */
	private void GiftResponse(byte[] data) {
		// Unlike the other handlers, this one logs no RECE line and reports parse errors at error
		// level under a different tag.
		try {
			PelbenorWebsocketData.ChatUserToUserResponse dp = PelbenorWebsocketData.ChatUserToUserResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().CustomResponse(0, json);
		} catch (InvalidProtocolBufferException ex) {
			Log.e("Pelbenor", ex.toString());
		}
	}
	
	/**
	 * 响应好友邀请PK回应
	 * @param data
	 */
	private void AgreePkResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1036]");
		try {
			PelbenorWebsocketData.AgreePkResponse dp = PelbenorWebsocketData.AgreePkResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().AgreePkResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 退出描述回应
	 * @param data
	 */
	private void LeaveRoomResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1012]");
		try {
			// 1012 answers LeaveRoomRequest (1011).
			PelbenorWebsocketData.LeaveRoomResponse dp = PelbenorWebsocketData.LeaveRoomResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().LeaveRoomResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 拒绝对方组队游戏
	 * @param data
	 */
	private void RejectPkResponse(byte[] data) {
		Log.d(TAG, "RECE: [code:1056]");
		try {
			PelbenorWebsocketData.RejectPkResponse dp = PelbenorWebsocketData.RejectPkResponse.parseFrom(data);
			JsonFormat jsonFormat = new JsonFormat();
			String json = jsonFormat.printToString(dp);
			this.getPKRespones().RejectPkResponse(json);
		} catch (InvalidProtocolBufferException ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * 实现获取单人匹配，继承于VsgogoBasePK类
	 * @param uid 发布者id
	 * @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int MatchingSingleRequest(int uid) {
		// A return of 1 happens only after onDestroyModule has run. A return of 0 means the frame
		// was handed to WSService, not that the server received it, because no isConnected check
		// is made here.
		if (mPKData == null) {
			return 1;
		} else {   	
			Log.d(TAG, "SEND: [code:1023]");
			PelbenorWebsocketData.MatchingSingleRequest.Builder builder = PelbenorWebsocketData.MatchingSingleRequest.newBuilder();
			builder.setUId(uid);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1023L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 实现获取排位赛匹配，继承于VsgogoBasePK类
	 * @param gameID 游戏id
	 * @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int MatchingGameRequest(int gameID) {
		if (mPKData == null) {
			return 1;
		} else {			
			Log.d(TAG, "SEND: [code:1051]");
			PelbenorWebsocketData.MatchingGameRequest.Builder builder = PelbenorWebsocketData.MatchingGameRequest.newBuilder();
			// Ranked matching is keyed by game ID, while single matching is keyed by user ID.
			builder.setGameId(gameID);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1051L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 实现离开匹配，继承于VsgogoBasePK类
	 * @param uid 用户id
	 * @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int SingleMatchLeaveRequest(int uid) {
		if (mPKData == null) {
			return 1;
		} else {			
			Log.d(TAG, "SEND: [code:1047]");
			PelbenorWebsocketData.SingleMatchLeaveRequest.Builder builder = PelbenorWebsocketData.SingleMatchLeaveRequest.newBuilder();
			builder.setUId(uid);
			byte[] protoData = builder.build().toByteArray();
			// 1047 has no handler in checkWSData, so any reply to leaving the queue is ignored.
			byte[] data = Util.buildSendData(1047L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 实现发送重新开始，继承于VsgogoBasePK类
	 * @param roomId 房间号
	 * @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int StartAgainGameRequest(String roomId) {
		if (mPKData == null) {
			return 1;
		} else {		
			Log.d(TAG, "SEND: [code:1031]");
			PelbenorWebsocketData.StartAgainGameRequest.Builder builder = PelbenorWebsocketData.StartAgainGameRequest.newBuilder();
			// StartAgain (1031) and AgreeStartAgain (1033) form a two-step rematch: one side
			// proposes with the room ID, and the other confirms with the same ID.
			builder.setRoomId(roomId);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1031L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 实现确定重新开始，继承于VsgogoBasePK类
	 * @param roomId 房间id
	 * @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int AgreeStartAgainGameRequest(String roomId) {
		if (mPKData == null) {
			return 1;
		} else {			
			Log.d(TAG, "SEND: [code:1033]");
			PelbenorWebsocketData.AgreeStartAgainGameRequest.Builder builder = PelbenorWebsocketData.AgreeStartAgainGameRequest.newBuilder();
			builder.setRoomId(roomId);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1033L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 实现退出房间，继承于VsgogoBasePK类
	 * @param roomId 房间id
	 *  @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int LeaveRoomRequest(String roomId) {
		if (mPKData == null) {
			return 1;
		} else {
			Log.d(TAG, "SEND: [code:1011]");
			PelbenorWebsocketData.LeaveRoomRequest.Builder builder = PelbenorWebsocketData.LeaveRoomRequest.newBuilder();
			builder.setRoomId(roomId);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1011L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 好友Pk请求
	 * @param uid 用户id
	 * @param gameid 游戏id
	 *  @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int PkRequest(int uid, int gameid) {
		if (mPKData == null) {
			return 1;
		} else {
			Log.d(TAG, "SEND: [code:1017]");
			// A friend PK invite is sent as a user-to-user chat message rather than a dedicated
			// message. The recipient is uid, type 3 marks it as an invite, and the game ID travels
			// as decimal text, e.g. gameid 12 → msg "12".
			PelbenorWebsocketData.ChatUserToUserRequest.Builder builder = PelbenorWebsocketData.ChatUserToUserRequest.newBuilder();
			builder.setUId(uid);
			builder.setMsg(Integer.toString(gameid));
			builder.setType(3);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1017L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 确定好友Pk
	 * @param uid 用户id
	 * @param gameid 游戏id
	 * @param gameName 游戏名称
	 * @param gameLabel 游戏简介
	 * @param roomId 房间id
	 *  @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int AgreePkRequest(int uid, int gameid, String gameName, String gameLabel, String roomId) {
		if (mPKData == null) {
			return 1;
		} else {
			Log.d(TAG, "SEND: [code:1035]");
			// Accepting an invite echoes back the game details and the room ID so the server can
			// place both players.
			PelbenorWebsocketData.AgreePkRequest.Builder builder = PelbenorWebsocketData.AgreePkRequest.newBuilder();
			builder.setUId(uid);
			builder.setGameId(gameid);
			builder.setGameName(gameName);
			builder.setGameLabel(gameLabel);
			builder.setRoomId(roomId);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1035L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 拒绝PK
	 * @param uid 用户id
	 * @param gameid 游戏id
	 * @param roomId 房间id
	 *  @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int RejectPkRequest(int uid, int gameid, String roomId) {
		if (mPKData == null) {
			return 1;
		} else {
			Log.d(TAG, "SEND: [code:1055]");
			// Declining carries the same uid, game and room identifiers as accepting, under ID
			// 1055.
			PelbenorWebsocketData.RejectPkRequest.Builder builder = PelbenorWebsocketData.RejectPkRequest.newBuilder();
			builder.setUId(uid);
			builder.setGameId(gameid);
			builder.setRoomId(roomId);
			byte[] protoData = builder.build().toByteArray();
			byte[] data = Util.buildSendData(1055L, protoData);
			mWSService.sendBinaryMessage(data);
			return 0;
		}
	}
	
	/**
	 * 自定义PK操作
	 * @param operatorType 操作类型
	 * @param data 操作值
	 * @note 操作类型0：发送礼物操作，操作值HashMap<String, String>如{"uid":1234, "giftId":123, "giftNum":456}，如果有其他要传的数据用JSON数据类型处理
	 *  @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int CustomRequest(int operatorType, Object data) {
		// Only operator type 0 (gift) is handled, and any other type returns 1. The cast is
		// unchecked, so data that is not a HashMap throws ClassCastException here.
		switch (operatorType) {
		case 0: {
			return GiftRequest((HashMap<String, String>) data);
		}
		default:
			return 1;
		}
	}
	
	/**
	 * 自定义请求PK操作
	 * @param data
	 */
	public int GiftRequest(HashMap<String, String> data) {
		if (mPKData == null) {
			return 1;
		} else {			
			PelbenorWebsocketData.ChatUserToUserRequest.Builder builder = PelbenorWebsocketData.ChatUserToUserRequest.newBuilder();
			int uid = 0;
			try {
				// A missing or non-numeric "uid" makes parseInt throw NumberFormatException, so
				// nothing is sent and the method returns 1. For example, "abc" → 1, and "1234" →
				// uid 1234.
				String uidstr = data.get("uid");
				uid = Integer.parseInt(uidstr);
			} catch (NumberFormatException ex) {
				return 1;
			}
			builder.setUId(uid);
			// giftId and giftNum are inserted unquoted, as raw text. For example, "123" and "456"
			// give {"giftId":123,"giftNum":456}, while a missing key produces the literal null.
			builder.setMsg("{\"giftId\":" +data.get("giftId")+",\"giftNum\":" + data.get("giftNum") + "}");
			// Type 4 separates a gift from a PK invite (type 3) on the same 1017 message.
			builder.setType(4);
			byte[] protoData = builder.build().toByteArray();
			byte[] sendData = Util.buildSendData(1017L, protoData);
			mWSService.sendBinaryMessage(sendData);
			return 0;
		}
	}
	
	/**
	 * 获得好友对战WinLoss
	 * @param uid 用户ID
	 * @param userid 好友ID
	 * @param starttime 开始时间
	 * @param endtime 结束时间
	 */
	@Override
	public void getFriendPKRecord(int uid, int userid, int starttime, int endtime, final IResult callback) {
		// TreeMap keeps the keys in sorted order (endTime, startTime, uid, userId), so the
		// parameters reach POST in that fixed order.
		TreeMap<String, String> data = new TreeMap<String, String>();
		data.put("endTime", Integer.toString(endtime));
		data.put("startTime", Integer.toString(starttime));
		data.put("uid", Integer.toString(uid));
		data.put("userId", Integer.toString(userid));
		this.getHTTP().POST(FRIEND_PK_RECORD, data, new IHTTPCallback() {
			@Override
			public void onFailure(String resp) {
				Log.e("Pelbenor", "PK对战记录拉取失败：" + resp);
				// On failure, the caller still gets a JSON string, with code 99 and an empty msg.
				// On success it receives the raw server body, so callers parse the code to tell
				// the two apart.
				callback.call("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
			}

			@Override
			public void onResponse(String resp) {
				Log.d("Pelbenor", "PK对战记录：" + resp);
				callback.call(resp);
			}
		});
	}
	
	/**
	 * 继续对战
	 * @param uid
	 * @return 调用成功时, 返回 0 ;调用错误时, 返回 1
	 */
	@Override
	public int PkResumeRequest(int uid) {
		if (mPKData == null) {
			return 1;
		} else {			
			Log.d(TAG, "SEND: [code:1101]");
			PelbenorWebsocketData.PkResumeRequest.Builder builder = PelbenorWebsocketData.PkResumeRequest.newBuilder();
			builder.setUId(uid);
			// The room to resume comes from mSDKData, not from a parameter, so onActiveModule must
			// already have supplied the SDK data.
			builder.setRoomId(mPKData.mSDKData.getRoomID());
			Log.e(TAG, builder.build().toString());
			byte[] protoData = builder.build().toByteArray();
			byte[] sendData = Util.buildSendData(1101L, protoData);
			Log.e(TAG, sendData.toString());
			mWSService.sendBinaryMessage(sendData);
			return 0;
		}
	}
	
}
