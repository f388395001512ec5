/*
 * Gives typed access to the modules held in a ModulePool. Each getter looks up one
 * PelbenorModuleName and casts the stored PelbenorModuleBase to that module's interface. A getter
 * returns null when the pool has nothing under that name, and throws ClassCastException if the
 * stored object does not implement the interface. After destroy the pool reference is null, so any
 * getter then throws NullPointerException.
 */
package com.pelbenor.sdk;

import com.pelbenor.sdk.bank.IPelbenorBank;
import com.pelbenor.sdk.cohabit.IPelbenorCohabit;
import com.pelbenor.sdk.im.IPelbenorIM;
import com.pelbenor.sdk.leaderboard.IPelbenorLeaderboard;
import com.pelbenor.sdk.login.IPelbenorLogin;
import com.pelbenor.sdk.pay.IPelbenorPay;
import com.pelbenor.sdk.pk.IPelbenorPK;
import com.pelbenor.sdk.share.IPelbenorShare;
import com.pelbenor.sdk.user.IPelbenorUser;

/**
 * 查找器
 *
 */
public class ModuleFinder {
    /**
     * Passed in by the creator; this class only reads from it through getModule.
     */
    private ModulePool mModulePool = null;


    public ModuleFinder(ModulePool pool)
    {
        mModulePool = pool;
    }

    public IPelbenorLogin getLoginModule()
    {
        PelbenorModuleBase module = mModulePool.getModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE);
        return (IPelbenorLogin)module;
    }

    public IPelbenorUser getUserModule()
    {
        PelbenorModuleBase user = mModulePool.getModule(Pelbenor.PelbenorModuleName.USER_MODULE);
        return (IPelbenorUser)user;
    }

    public IPelbenorIM getIMModule()
    {
        PelbenorModuleBase module = mModulePool.getModule(Pelbenor.PelbenorModuleName.IM_MODULE);
        return (IPelbenorIM)module;
    }

    /**
     * Casts to the nested IPKRequest interface, not to IPelbenorPK itself.
     */
    public IPelbenorPK.IPKRequest getPKModule()
    {
        PelbenorModuleBase module = mModulePool.getModule(Pelbenor.PelbenorModuleName.PK_MODULE);
        return (IPelbenorPK.IPKRequest)module;
    }

    public IPelbenorBank getBankModule()
    {
        PelbenorModuleBase module = mModulePool.getModule(Pelbenor.PelbenorModuleName.BANK_MODULE);
        return (IPelbenorBank)module;
    }

    public IPelbenorShare getShareModule()
    {
        PelbenorModuleBase module = mModulePool.getModule(Pelbenor.PelbenorModuleName.SHARE_MODULE);
        return (IPelbenorShare)module;
    }

    public IPelbenorPay getPayModule()
    {
        PelbenorModuleBase module = mModulePool.getModule(Pelbenor.PelbenorModuleName.PAY_MODULE);
        return (IPelbenorPay)module;
    }

    public IPelbenorCohabit getCohabitModule()
    {
        PelbenorModuleBase module = mModulePool.getModule(Pelbenor.PelbenorModuleName.COHABIT_MODULE);
        return (IPelbenorCohabit)module;
    }

    /**
     * Same lookup-and-cast pattern, keyed by LEADERBOARD_MODULE.
     */
    public IPelbenorLeaderboard getLeaderboard()
    {
        PelbenorModuleBase module = mModulePool.getModule(Pelbenor.PelbenorModuleName.LEADERBOARD_MODULE);
        return (IPelbenorLeaderboard)module;
    }

    /**
     * Drops only this reference; the pool and its registered modules are left as they are.
     */
    public void destroy() {
        mModulePool = null;
    }
}
