/*
 * Drives the SDK's modules through a three-phase startup by listening on the default EventBus for
 * the open and close events each module posts. active() checks that the Login, User, PK and IM
 * modules and a SystemManager exist, then runs phase 1, which activates and opens Login. A
 * login-open event runs phase 2, which activates and opens User, PK and IM. Phase 3 starts when an
 * open from one of those three arrives after all three have posted an event; it starts whichever
 * of Bank, Pay, Share, Cohabit and Leaderboard the pool holds. A login-close event clears the
 * phase flags and closes every module but Login, while pause, resume and destroy pass the matching
 * call to the SystemManager and to every module present.
 */
package com.pelbenor.sdk;

import android.util.Log;

import com.pelbenor.sdk.app.AppEvent;
import com.pelbenor.sdk.bank.BankEvent;
import com.pelbenor.sdk.cohabit.CohabitEvent;
import com.pelbenor.sdk.im.IMEvent;
import com.pelbenor.sdk.login.LoginEvent;
import com.pelbenor.sdk.pay.PayEvent;
import com.pelbenor.sdk.pk.PkEvent;
import com.pelbenor.sdk.pk.PelbenorPKBase;
import com.pelbenor.sdk.share.ShareEvent;
import com.pelbenor.sdk.user.UserEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 调度模块
 * Public, since EventBus calls the @Subscribe methods through reflection.
 */
public class PelbenorScheduler {
	
	/**
	 * Registration with EventBus happens before this returns, so events posted afterwards reach
	 * this object even before setSystemManager or active are called. The pool is used without null
	 * checks, so it must not be null.
	 */
	public PelbenorScheduler(ModulePool modulePool, SchedulerObserver observer) {
		this.mModulePool = modulePool;
		this.mSchedulerObserver = observer;
		init();
	}
	
	private void init() {
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Must be called before active(): checkModules rejects a null manager, and phases 1 and 2 call
	 * it without a check.
	 */
	public void setSystemManager(SystemManager sysMgr) {
		this.mSystemManager = sysMgr;
	}
	
	@Subscribe
	public void onApp(AppEvent event) {
		// Only an open is passed to the observer; an app close event does nothing here.
		if (event.getIsOpen()) {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.appOnActive();
			}
		}
	}
	
	@Subscribe
	public void onLogin(LoginEvent event) {
		// A login close resets both phases, so the next login open runs phases 2 and 3 again.
		// With no observer, neither branch does anything.
		if (!event.getIsOpen() && (null != mSchedulerObserver)) {
			mPhaseComplete1 = false;
			mPhaseComplete2 = false;
			// The close event's token is still handed to the observer before the plugins are
			// closed.
			mSchedulerObserver.setToken(event.getToken(), event.getLoginRandom());
			closeAllPlugin();
		} else {
			// Only the first open after construction or after a close gets through. Repeated open
			// events leave phase 2 alone. The plugin flags are reset here, not on the close: the
			// close events the plugins post are handled after the close itself.
			if ((!mPhaseComplete1) && (null != mSchedulerObserver)) {
				mPhaseComplete1 = true;
				mUserStat = false;
				mPKStat = false;
				mIMStat = false;
				mSchedulerObserver.setToken(event.getToken(), event.getLoginRandom());
				// The observer hears phase 1 before any phase 2 module is activated.
				mSchedulerObserver.notifyPhaseComplete(1);
				activePhase2();
			}
		}
	}
	
	@Subscribe
	public void onUser(UserEvent event) {
		// The flag is set for a close as well, but only an open calls checkPhase2, so phase 3 can
		// only start from an open event. onPK and onIM follow the same pattern with their own
		// flags.
		mUserStat = true;
		if (event.getIsOpen()) {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginOpen(Pelbenor.PelbenorModuleName.USER_MODULE);
				checkPhase2();
			}
		} else {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginClose(Pelbenor.PelbenorModuleName.USER_MODULE);
			}
		}
	}
	
	@Subscribe
	public void onPK(PkEvent event) {
		mPKStat = true;
		if (event.getIsOpen()) {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginOpen(Pelbenor.PelbenorModuleName.PK_MODULE);
				checkPhase2();
			}
		} else {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginClose(Pelbenor.PelbenorModuleName.PK_MODULE);
			}
		}
	}
	
	@Subscribe
	public void onIM(IMEvent event) {
		mIMStat = true;
		if (event.getIsOpen()) {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginOpen(Pelbenor.PelbenorModuleName.IM_MODULE);
				checkPhase2();
			}
		} else {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginClose(Pelbenor.PelbenorModuleName.IM_MODULE);
			}
		}
	}
	
	@Subscribe
	public void onBank(BankEvent event) {
		// Bank, Pay, Share and Cohabit events only relay the open or close to the observer; they
		// never touch the phase flags.
		if (event.getIsOpen()) {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginOpen(Pelbenor.PelbenorModuleName.BANK_MODULE);
			}
		} else {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginClose(Pelbenor.PelbenorModuleName.BANK_MODULE);	
			}
		}
	}
	
	@Subscribe
	public void onPay(PayEvent event) {
		if (event.getIsOpen()) {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginOpen(Pelbenor.PelbenorModuleName.PAY_MODULE);
			}
		} else {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginClose(Pelbenor.PelbenorModuleName.PAY_MODULE);	
			}
		}
	}
	
	@Subscribe
	public void onShare(ShareEvent event) {
		if (event.getIsOpen()) {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginOpen(Pelbenor.PelbenorModuleName.SHARE_MODULE);	
			}
		} else {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginClose(Pelbenor.PelbenorModuleName.SHARE_MODULE);
			}
		}
	}
	@Subscribe
	public void onCohabit(CohabitEvent event) {
		if (event.getIsOpen()) {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginOpen(Pelbenor.PelbenorModuleName.COHABIT_MODULE);
			}
		} else {
			if (null != mSchedulerObserver) {
				mSchedulerObserver.notifyPluginClose(Pelbenor.PelbenorModuleName.COHABIT_MODULE);	
			}
		}
	}
	
	/**
	 * Example: User and IM events have arrived but mPKStat is false, so nothing happens. When the
	 * PK open arrives, all three flags are true, phase 2 is marked complete, the observer is told
	 * 2 and phase 3 starts. A later open of any of the three finds mPhaseComplete2 true and does
	 * nothing until a login close clears it.
	 */
	private void checkPhase2() {
		if (mPKStat && mIMStat && mUserStat) {
			if (!mPhaseComplete2) {
				if (null != mSchedulerObserver) {
					// Set before phase 3 starts, so any later call here skips it.
					mPhaseComplete2 = true;
					mSchedulerObserver.notifyPhaseComplete(2);
					activePhase3();
				}
				
			}
		}
	}
	
	/**
	 * Returns null on success, after phase 1 has run. Otherwise it returns the first error
	 * checkModules found and starts nothing.
	 */
	public ErrorMessage active() {
		ErrorMessage rel = checkModules();
		if (null == rel) {
			activePhase1();
		}
		return rel;
	}
	
	/**
	 * The checks run in a fixed order and stop at the first failure: a pool lacking both PK and IM
	 * yields only the PK error. Bank, Pay, Share, Cohabit and Leaderboard are optional and are not
	 * checked.
	 */
	private ErrorMessage checkModules() {
		ErrorMessage rel = null;
		if (!mModulePool.isHaveModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE)) {
			rel = new ErrorMessage(Pelbenor.PelbenorErrorCode.MODULE_NOT_FOUND, "Not found Login Moduel");
		} 
		else if (!mModulePool.isHaveModule(Pelbenor.PelbenorModuleName.USER_MODULE)) {
			rel = new ErrorMessage(Pelbenor.PelbenorErrorCode.MODULE_NOT_FOUND, "Not found User Moduel");
		}
		else if (!mModulePool.isHaveModule(Pelbenor.PelbenorModuleName.PK_MODULE)) {
			rel = new ErrorMessage(Pelbenor.PelbenorErrorCode.MODULE_NOT_FOUND, "Not found PK Moduel");
		} 
		else if (!mModulePool.isHaveModule(Pelbenor.PelbenorModuleName.IM_MODULE)) {
			rel = new ErrorMessage(Pelbenor.PelbenorErrorCode.MODULE_NOT_FOUND, "Not found IM Moduel");
		} 
		else if (null == mSystemManager) {
			rel = new ErrorMessage(Pelbenor.PelbenorErrorCode.MODULE_NOT_FOUND, "Not found AppSystem");
		} 
		
		return rel;
	}
	
	/**
	 * 启动阶段Login
	 */
	private void activePhase1() {
		PelbenorModuleBase loginM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE);
		if (null == loginM) {
			Log.e("Pelbenor", "Login Module Actived Faild. Not found Login Moduel.");
			return;
		}
		// The observer is dereferenced without a check, so it must be non-null here.
		// SystemManager.Active runs between activating and opening the login module.
		loginM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
		mSystemManager.Active();
		loginM.openModule();
	}
	
	/**
	 * 启动阶段User,PK,IM
	 */
	private void activePhase2() {
		// All three required modules are fetched before any is activated, so a missing one ends
		// the phase with nothing started and no phase 2 notice beyond phase 1.
		PelbenorModuleBase userM = mModulePool.getModule(Pelbenor.PelbenorModuleName.USER_MODULE);
		if (null == userM) {
			Log.e("Pelbenor", "User Module Actived Faild. Not found User Module.");
			return;
		}
		PelbenorModuleBase pkM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PK_MODULE);
		if (null == pkM) {
			Log.e("Pelbenor", "PK Module Actived Faild. Not found PK Module.");
			return;
		}
		PelbenorModuleBase imM = mModulePool.getModule(Pelbenor.PelbenorModuleName.IM_MODULE);
		if (null == imM) {
			Log.e("Pelbenor", "IM Module Actived Faild. Not found IM Module.");
			return;
		}
		
		// This is the same PK module as pkM. The cast throws ClassCastException if it is not a
		// PelbenorPKBase. Its PK response is set before the module is activated below.
		PelbenorPKBase module = (PelbenorPKBase) mModulePool.getModule(Pelbenor.PelbenorModuleName.PK_MODULE);
		if (null == module) {
			Log.e("Pelbenor", "PK Module Actived Faild. Not found PK Module.");
			return;
		}
		module.setPKRespones(mSystemManager.getPKResponse());
		
		// Every module is activated before any is opened. Activation order is PK, IM, User, while
		// opening order is User, PK, IM.
		pkM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
		imM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
		userM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
		userM.openModule();
		
		pkM.openModule();
		imM.openModule();
	}
	
		
	/**
	 * 启动阶段Bank, Pay, Share, Cohabit, Leaderboard
	 */
	private void activePhase3() {
		// Each optional module is activated and opened only if the pool holds it. Absent ones are
		// skipped with no error or log.
		PelbenorModuleBase bankM = mModulePool.getModule(Pelbenor.PelbenorModuleName.BANK_MODULE);
		if (null != bankM) {
			bankM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
			bankM.openModule();
		}
		PelbenorModuleBase payM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PAY_MODULE);
		if (null != payM) {
			payM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
			payM.openModule();
		}
		
		PelbenorModuleBase shareM = mModulePool.getModule(Pelbenor.PelbenorModuleName.SHARE_MODULE);
		if (null != shareM) {
			shareM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
			shareM.openModule();
		}
		
		PelbenorModuleBase cohabitM = mModulePool.getModule(Pelbenor.PelbenorModuleName.COHABIT_MODULE);
		if (null != cohabitM) {
			cohabitM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
			cohabitM.openModule();
		}
		
		PelbenorModuleBase leadrboardM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LEADERBOARD_MODULE);
		if (null != leadrboardM) {
			leadrboardM.activeModule(mSchedulerObserver.getSDKData(), mSchedulerObserver.getHttp());
			leadrboardM.openModule();
		}
	}
	
	/**
	 * Closes every module the pool holds except Login: User, PK and IM first, then the optional
	 * ones. Close events these modules post reach the handlers above and are relayed to the
	 * observer.
	 */
	private void closeAllPlugin() {
		PelbenorModuleBase userM = mModulePool.getModule(Pelbenor.PelbenorModuleName.USER_MODULE);
		if (null != userM) {
			userM.closeModule();
		}
		
		PelbenorModuleBase pkM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PK_MODULE);
		if (null != pkM) {
			pkM.closeModule();
		}
		
		PelbenorModuleBase imM = mModulePool.getModule(Pelbenor.PelbenorModuleName.IM_MODULE);
		if (null != imM) {
			imM.closeModule();
		}
		
		PelbenorModuleBase bankM = mModulePool.getModule(Pelbenor.PelbenorModuleName.BANK_MODULE);
		if (null != bankM) {
			bankM.closeModule();
		}
		
		PelbenorModuleBase payM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PAY_MODULE);
		if (null != payM) {
			payM.closeModule();
		}
		
		PelbenorModuleBase shareM = mModulePool.getModule(Pelbenor.PelbenorModuleName.SHARE_MODULE);
		if (null != shareM) {
			shareM.closeModule();
		}
		
		PelbenorModuleBase cohabitM = mModulePool.getModule(Pelbenor.PelbenorModuleName.COHABIT_MODULE);
		if (null != cohabitM) {
			cohabitM.closeModule();
		}
		
		PelbenorModuleBase leadrboardM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LEADERBOARD_MODULE);
		if (null != leadrboardM) {
			leadrboardM.closeModule();
		}
	}
	
	/**
	 * The SystemManager is paused before the modules, and resume() reverses this by resuming it
	 * after them. Unlike closeAllPlugin, Login is included.
	 */
	public void pause() {
		if (null != mSystemManager) {
			mSystemManager.pause();
		}
		
		PelbenorModuleBase loginM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE);
		if (null != loginM) {
			loginM.pauseModule();
		}
		
		PelbenorModuleBase userM = mModulePool.getModule(Pelbenor.PelbenorModuleName.USER_MODULE);
		if (null != userM) {
			userM.pauseModule();
		}
		
		PelbenorModuleBase pkM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PK_MODULE);
		if (null != pkM) {
			pkM.pauseModule();
		}
		
		PelbenorModuleBase imM = mModulePool.getModule(Pelbenor.PelbenorModuleName.IM_MODULE);
		if (null != imM) {
			imM.pauseModule();
		}
		
		PelbenorModuleBase bankM = mModulePool.getModule(Pelbenor.PelbenorModuleName.BANK_MODULE);
		if (null != bankM) {
			bankM.pauseModule();
		}
		
		PelbenorModuleBase payM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PAY_MODULE);
		if (null != payM) {
			payM.pauseModule();
		}
		
		PelbenorModuleBase shareM = mModulePool.getModule(Pelbenor.PelbenorModuleName.SHARE_MODULE);
		if (null != shareM) {
			shareM.pauseModule();
		}
		
		PelbenorModuleBase cohabitM = mModulePool.getModule(Pelbenor.PelbenorModuleName.COHABIT_MODULE);
		if (null != cohabitM) {
			cohabitM.pauseModule();
		}
		
		PelbenorModuleBase leadrboardM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LEADERBOARD_MODULE);
		if (null != leadrboardM) {
			leadrboardM.pauseModule();
		}
	}
	
	public void resume() {
		PelbenorModuleBase loginM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE);
		if (null != loginM) {
			loginM.resumeModule();
		}
		
		PelbenorModuleBase userM = mModulePool.getModule(Pelbenor.PelbenorModuleName.USER_MODULE);
		if (null != userM) {
			userM.resumeModule();
		}
		
		PelbenorModuleBase pkM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PK_MODULE);
		if (null != pkM) {
			pkM.resumeModule();
		}
		
		PelbenorModuleBase imM = mModulePool.getModule(Pelbenor.PelbenorModuleName.IM_MODULE);
		if (null != imM) {
			imM.resumeModule();
		}
		
		PelbenorModuleBase bankM = mModulePool.getModule(Pelbenor.PelbenorModuleName.BANK_MODULE);
		if (null != bankM) {
			bankM.resumeModule();
		}
		
		PelbenorModuleBase payM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PAY_MODULE);
		if (null != payM) {
			payM.resumeModule();
		}
		
		PelbenorModuleBase shareM = mModulePool.getModule(Pelbenor.PelbenorModuleName.SHARE_MODULE);
		if (null != shareM) {
			shareM.resumeModule();
		}
		
		PelbenorModuleBase cohabitM = mModulePool.getModule(Pelbenor.PelbenorModuleName.COHABIT_MODULE);
		if (null != cohabitM) {
			cohabitM.resumeModule();
		}
			
		PelbenorModuleBase leadrboardM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LEADERBOARD_MODULE);
		if (null != leadrboardM) {
			leadrboardM.resumeModule();
		}
		
		if (null != mSystemManager) {
			mSystemManager.resume();
		}
	}
	
	/**
	 * Tears down the SystemManager first, then every module the pool holds, Login included.
	 */
	public void destroy() {
		if (null != mSystemManager) {
			mSystemManager.destroy();
		}
		
		PelbenorModuleBase loginM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LOGIN_MODULE);
		if (null != loginM) {
			loginM.destroyModule();
		}
		
		PelbenorModuleBase userM = mModulePool.getModule(Pelbenor.PelbenorModuleName.USER_MODULE);
		if (null != userM) {
			userM.destroyModule();
		}
		
		PelbenorModuleBase pkM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PK_MODULE);
		if (null != pkM) {
			pkM.destroyModule();
		}
		
		PelbenorModuleBase imM = mModulePool.getModule(Pelbenor.PelbenorModuleName.IM_MODULE);
		if (null != imM) {
			imM.destroyModule();
		}
		
		PelbenorModuleBase bankM = mModulePool.getModule(Pelbenor.PelbenorModuleName.BANK_MODULE);
		if (null != bankM) {
			bankM.destroyModule();
		}
		
		PelbenorModuleBase payM = mModulePool.getModule(Pelbenor.PelbenorModuleName.PAY_MODULE);
		if (null != payM) {
			payM.destroyModule();
		}
		
		PelbenorModuleBase shareM = mModulePool.getModule(Pelbenor.PelbenorModuleName.SHARE_MODULE);
		if (null != shareM) {
			shareM.destroyModule();
		}
		
		PelbenorModuleBase cohabitM = mModulePool.getModule(Pelbenor.PelbenorModuleName.COHABIT_MODULE);
		if (null != cohabitM) {
			cohabitM.destroyModule();
		}
		
		PelbenorModuleBase leadrboardM = mModulePool.getModule(Pelbenor.PelbenorModuleName.LEADERBOARD_MODULE);
		if (null != leadrboardM) {
			leadrboardM.destroyModule();
		}
		
		// Once these are cleared the pool is null, so active, pause and resume must not be called
		// again. Unregistering comes last and stops further event delivery.
		mSystemManager = null;
		mSchedulerObserver = null;
		mModulePool = null;
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * All three references are set from outside this class and cleared by destroy.
	 */
	private ModulePool mModulePool = null;
	private SchedulerObserver mSchedulerObserver = null;
	private SystemManager mSystemManager = null;
	/**
	 * Each flag means the matching event has arrived since phase 1 last started, whether it opened
	 * or closed. checkPhase2 needs all three.
	 */
	private boolean mUserStat = false;
	private boolean mPKStat = false;
	private boolean mIMStat = false;
	/**
	 * Set by the first login open and cleared only by a login close. While it is true, further
	 * login opens do not rerun phase 2.
	 */
	private boolean mPhaseComplete1 = false;
	/**
	 * Set when checkPhase2 starts phase 3 and cleared by a login close, so phase 3 runs at most
	 * once per login.
	 */
	private boolean mPhaseComplete2 = false;
}
