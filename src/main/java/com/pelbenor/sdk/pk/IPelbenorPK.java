package com.pelbenor.sdk.pk;

import com.pelbenor.sdk.IResult;

/**
 * PK能力接口
 * <p>
 * PK capability interface
 */

public class IPelbenorPK
{

    /**
     * PK的具体行为接口，一般由游戏调用，模块接收
     */
    public interface IPKRequest
    {
        /**
         * 游戏开始单人匹配请求
         *
         * @param reservedField 预留字段
         * @return 请求错误码
         */
        int MatchingSingleRequest(int reservedField);


        /**
         * 游戏开始自由匹配请求
         *
         * @param reservedField 预留字段
         * @return 请求错误码
         */
        int MatchingGameRequest(int reservedField);

        /**
         * Takes a String reserved field, like the other room-level requests, while the matching
         * requests take an int.
         */
        int AgreeStartAgainGameRequest(String reservedField);


        /**
         * 游戏结束后请求再来一局
         *
         * @param reservedField
         * @return
         */
        int StartAgainGameRequest(String reservedField);

        /**
         * 离开房间
         *
         * @param reservedField
         * @return
         */
        int LeaveRoomRequest(String reservedField);

        /**
         * 同意PK邀请
         */
        int AgreePkRequest(int roomid, int inviterID, String inviterName, String inviterAvatar, String ext);

        /**
         * 向好友发起PK
         */
        int PkRequest(int inviteUserID, int roomType);
        /**
         * @param roomid
         * @return
         */
        int PkResumeRequest(int roomid);

        /**
         * 拒绝PK邀请
         */
        int RejectPkRequest(int roomid, int inviterID, String extString);

        /**
         * 游戏 单人匹配取消
         */
        int SingleMatchLeaveRequest(int reservedField);

        /**
         * 自定义请求
         */
        int CustomRequest(int action, Object extData);


        /**
         * 获取朋友的对战统计数据
         *
         * @param invitee_uid
         * @param first_p
         * @param p_size
         * @param index
         * @param res
         */
        void getFriendPKRecord(int invitee_uid, int first_p, int p_size, int index, IResult res);
    }



    /**
     * PK的信息通知接口，模块有消息时会调用此接口告诉业务方
     * PK infomation notice interface, the module calls it to notify the business side
     */
    public interface IPKResponse
    {
        /**
         * 单人匹配请求的结果
         */
        void MatchingSingleResponse(String sessionid);

        /**
         * 游戏开始或重开时的回调
         */
        void MatchStartGameResponse(String sessionid);

        /**
         * 自由匹配请求的结果
         */
        void MatchingGameResponse(String sessionid);

        /**
         * Carries a session id, like the matching responses, not a room id.
         */
        void LckResponse(String sessionid);


        /**
         * 收到再来一局请求
         */
        void StartAgainGameResponse(String roomid);


        /**
         * 同意再来一局的结果
         */
        void AgreeStartAgainGameResponse(String roomid);



        /**
         * 收到PK邀请时调用此方法
         */
        void PkResponse(String roomid);

        /**
         * The room id arrives as a String here, although the request side passes room ids as int.
         */
        void LeaveRoomResponse(String roomid);

        /**
         * Same String room id as the other room responses; callers converting to int must handle
         * non-numeric text.
         */
        void AgreePkResponse(String roomid);

        /**
         * Room id is a String, as in the other room responses.
         */
        void RejectPkResponse(String roomid);

        /**
         * 自定义消息
         */
        void CustomResponse(int action,Object extData);

    }
}
