/*
 * Declares the user module's operations: profile reads and edits, location, reporting, match
 * records, recent games and friend handling. Every method returns nothing and reports its outcome
 * through the IResult passed as its last argument. Users are identified by int uids, and lists are
 * paged by an int page argument.
 */
package com.pelbenor.sdk.user;

import com.pelbenor.sdk.IResult;

public interface IPelbenorUser {
    //获取用户信息
    void getUserInfo(int uid , String uidType, IResult result);

    //编辑用户信息
    void editorUserInfo(String infoType , String infoContent , IResult result);

    //初始化用户信息
    void initUserInfo(String nickName, String avatarType, String avatarUrl, String sex, int age, IResult result);
    //设置用户位置（用户地理位置）
    void setUserLocation(IResult result);

    //获得用户位置周围的用户
    void getNearUser(IResult result);

    //清除用户位置
    void clearUserLocation(IResult result);
    
    //举报用户
    void reportUser(int uid, int reportReason, String reportDesc, IResult result);

    //获取战绩列表
    //int uid 用户uid
    //int page 分页位置
    void getUserPKList(int uid, int page,int type, IResult result);
    
    //获取单次比赛结果
    //int pkId 比赛的Uid
    void getPKInfo(int pkId, IResult result);

    //获取比赛结果列表
    //int page 分页位置
    void getPkList(int page, IResult result);

    //编辑用户头像
    void editUserAvatar(String avatarType, String avatar, int sizeInKB, IResult result);
    
    //获取最近玩过的游戏列表
    //int uid 用户Uid
    //int pageNum 每页数量
    void getPlayedGamesLately(int uid, int pageNum, IResult result);

    void friendsBookGame(int uid , String bookParam , int bookTpye , IResult result);

    /**
     * Several friend methods name the other user uUid, like this one, addFriend and isFriend.
     * friendsBookGame and operateFriends take uid instead.
     */
    void deleteFriends(int uUid , IResult result);

    void friendsPlayGame(IResult result);

    void addFriend(int uUid , IResult result);

    void getListFriends(int page , IResult result);

    void ifAskFriends(IResult result);

    void askFriends(IResult result);
    
    void isFriend(int uUid, IResult result);

    void operateFriends(int uid , int operationNumber, IResult result);
}
