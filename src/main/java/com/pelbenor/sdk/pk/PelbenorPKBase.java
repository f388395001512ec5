/*
 * Base for PK modules: it stores the game's response listener, gives callers either that listener
 * or a fresh logging fallback, and sends nSwitch events to the default EventBus. The listener is
 * cleared when the module is destroyed, so getPKRespones afterwards returns the fallback again.
 * nSwitch accepts only PkEvent and throws for anything else, null included.
 */
package com.pelbenor.sdk.pk;

import android.util.Log;

import com.pelbenor.sdk.PelbenorModuleBase;

import org.greenrobot.eventbus.EventBus;

/**
 * PK模块基类
 */

public abstract class PelbenorPKBase extends PelbenorModuleBase implements IPelbenorPK.IPKRequest
{
    /**
     * Null until setPKRespones is called, and null again after onDestroyModule; read it through
     * getPKRespones.
     */
    private IPelbenorPK.IPKResponse mPKRespones = null;

    /**
     * 设置PK的信息通知接口
     *
     * @param pkrespone
     */
    public final void setPKRespones(IPelbenorPK.IPKResponse pkrespone)
    {
        // Passing null brings back the logging fallback that getPKRespones returns.
        mPKRespones = pkrespone;
    }

    /**
     * 获取PK的信息通知接口
     */
    protected IPelbenorPK.IPKResponse getPKRespones()
    {
        // 未设置通知接口时，返回只打日志的默认实现
        // Default PK infomation interface that only logs, used when none is set
        if (mPKRespones == null)
        {
            // A new anonymous logger is built on every call while no listener is set, so callers
            // never get null back; nothing is cached.
            IPelbenorPK.IPKResponse pkrespone = new IPelbenorPK.IPKResponse()
            {

                @Override
                public void MatchingSingleResponse(String session_id)
                {
                    // Every fallback logs at error level with the tag Pelbenor, so missing wiring
                    // shows up in logcat.
                    Log.e("Pelbenor", "Not found PKRespones: [MatchingSingleResponse] " + session_id);
                }

                @Override
                public void MatchStartGameResponse(String sessionid)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [MatchStartGameResponse] " + sessionid);
                }


                @Override
                public void MatchingGameResponse(String session_id)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [MatchingGameResponse] " + session_id);
                }

                @Override
                public void LckResponse(String sessionid)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [LckResponse] " + sessionid);
                }


                @Override
                public void StartAgainGameResponse(String roomid)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [StartAgainGameResponse] " + roomid);
                }

                @Override
                public void AgreeStartAgainGameResponse(String roomid)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [AgreeStartAgainGameResponse] " + roomid);
                }



                @Override
                public void PkResponse(String roomid)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [PkResponse] " + roomid);
                }

                @Override
                public void AgreePkResponse(String roomid)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [AgreePkResponse] " + roomid);
                }

                @Override
                public void LeaveRoomResponse(String roomid)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [LeaveRoomResponse] " + roomid);
                }

                @Override
                public void RejectPkResponse(String roomid)
                {
                    Log.e("Pelbenor", "Not found PKRespones: [RejectPkResponse] " + roomid);
                }

                @Override
                public void CustomResponse(int action, Object extData)
                {

                    // Only extData is logged; the action code is not part of the message.
                    Log.e("Pelbenor", "Not found PKRespones: [CustomResponse] " + extData);
                }

            };

            return pkrespone;
        }

        // 已经设置了通知接口，直接返回
        // A notice interface has been set, return it directly
        return mPKRespones;
    }

    /**
     * Always false in this base class; subclasses can override it because it is not final.
     */
    public boolean isOnline()
    {
        return false;
    }

    // 模块销毁时调用此方法销毁PK的信息通知接口
    @Override
    protected void onDestroyModule()
    {
        // 销毁PK的信息通知接口
        mPKRespones = null;
    }

    @Override
    protected final void nSwitch(Object event) throws Exception
    {
        // instanceof is false for null, so a null event also takes the exception path.
        if (event instanceof PkEvent == false)
        {
            throw new Exception("PK Module nSwitch must set a PkEvent Object");
        }

        // This class registers no subscriber itself; what happens next depends on who subscribes
        // to the default EventBus.
        EventBus.getDefault().post(event);
    }
}
