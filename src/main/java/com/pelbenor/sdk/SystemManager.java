/*
 * Coordinates a GameSystem, created in the constructor, with an app system, a loading view and a
 * game bar that are set later, all drawing into the context's root layout. Events from
 * GameSystem's player listener drive the bar and the loading view: joining attaches the bar,
 * starting removes the loading view, and progress and message updates are passed on. openGame
 * activates the game, hides the app and shows the loading view. closeGame removes the bar, closes
 * the game and shows the app, either at once or when an animation ends. openGame, closeGame and
 * crash handling call the app system unchecked, so setAppSys must come first. destroy tears down
 * every part and nulls every field.
 */
package com.pelbenor.sdk;

import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.pelbenor.sdk.app.IPelbenorAppSystem;
import com.pelbenor.sdk.app.PelbenorAppBase;
import com.pelbenor.sdk.component.IGameBar;
import com.pelbenor.sdk.component.IGameLoadingView;
import com.pelbenor.sdk.game.GameSystem;
import com.pelbenor.sdk.pk.IPelbenorPK;

/**
 * SDK 系统管理器
 */
class SystemManager
{
	private GameSystem 			mGameSystem = null;
	private PelbenorAppBase mAppSystem = null;
	private PelbenorContext	 		mPelbenorContext = null;
	private IGameLoadingView 			mGameLoadingView = null;
	private IGameBar				mGameBar = null;

	public SystemManager(PelbenorContext ctx)
	{
		mPelbenorContext = ctx;
		// The listener is attached right after construction, so GameSystem events are handled from
		// the first call on.
		mGameSystem = new GameSystem(mPelbenorContext);
		addGameSystemListener();
	}

	private void addGameSystemListener()
	{
		mGameSystem.setGamePlayerListener(new GameSystem.IGamePlayerListener()
		{
			@Override
			public void joinGame()
			{
				if(mGameBar != null)
				{
					mGameBar.open();
					// The UID and room ID are read from the SDK data at join time, not cached.
					mGameBar.setUID(mPelbenorContext.getSDKData().getUID());
					mGameBar.setRoomID(mPelbenorContext.getSDKData().getRoomID());
					// A bar without a layout is still opened and given IDs but is never attached.
					if(mGameBar.getLayout() != null)
					{
						mPelbenorContext.getRootLayout().addView(mGameBar.getLayout());
					}
				}
			}

			@Override
			public void startGame()
			{
				if(mGameLoadingView != null)
				{
					// The removal is posted to the root layout's thread. The run re-checks the
					// fields because destroy may null them before it runs.
					mPelbenorContext.getRootLayout().post(new Runnable()
					{
						@Override
						public void run()
						{
							if (mGameLoadingView != null && mGameLoadingView.getLayout() != null)
							{
								if(mGameLoadingView != null && mPelbenorContext != null){
									ViewGroup parent = mPelbenorContext.getRootLayout();
									if(parent != null) {
										parent.removeView(mGameLoadingView.getLayout());
									}
								}
								mGameLoadingView.close();
							}
						}
					});
				}
			}

			@Override
			public void updateLoadingProgress(int progress)
			{
				if(mGameLoadingView != null)
				{
					mGameLoadingView.setProgress(progress);
				}
			}

			@Override
			public void updateLoadingMessage(String message)
			{
				if(mGameLoadingView != null)
				{
					mGameLoadingView.setLoadingMessage(message);
				}
			}

			@Override
			public void onGameCrash()
			{
				mPelbenorContext.onGameCrash();
				// The context handles the crash first, then the app system's player notify is
				// told.
				mAppSystem.getGamePlayerNotify().onGameCrash();
			}
		});
	}

	public void setAppSys(PelbenorAppBase appsys){
		mAppSystem = appsys;
	}

	public void setGameLoadingView(IGameLoadingView loadingView)
	{
		mGameLoadingView = loadingView;
	}

	public void setGameBar(IGameBar gameBar)
	{
		mGameBar = gameBar;
	}

	public void onCallJsLeaveGame()
	{
		if(mGameSystem != null){
			mGameSystem.onCallJsLeaveGame();
		}
	}

	public void showApp(){
		if(mAppSystem != null){
			mAppSystem.show();
		}
	}

	public IPelbenorAppSystem.IAppSystemNotify getAppSystemNotify()
	{
		// Returns null while no app system is set.
		return mAppSystem == null ? null : mAppSystem.getAppSystemNotify();
	}

	public void Active()
	{
		if(mAppSystem != null){
			mAppSystem.Active(mPelbenorContext);
		}
	}

	public IPelbenorPK.IPKResponse getPKResponse()
	{
		return mAppSystem == null ? null : mAppSystem.getPKResponse();
	}

	public boolean onBackPressed(){
		return mAppSystem != null ? mAppSystem.onBackPressed() : false;
	}

	/**
	 * 打开游戏
	 * @param url 外链地址 or 游戏 ID
	 * @param isRuntime 是否使用单独内核
	 * @return 游戏是否激活成功
	 */
	public boolean openGame(String url, boolean isRuntime)
	{
		// 激活游戏
		boolean rel = mGameSystem.activeGame(url, isRuntime);

		// When activation fails, nothing else changes and false is returned.
		if(rel){
			// Refreshed on each open, so GameSystem reports to the current app system's notify.
			updateGamePlayerNotify();

			boolean appVisbile = mAppSystem.isVisible();
			if(appVisbile){
				mAppSystem.hide();
			}

			if(mGameLoadingView != null && mGameLoadingView.getLayout() != null)
			{
				mGameLoadingView.open();
				// On the posted run, the view is detached from any earlier parent before it is
				// added, because Android throws when a view that already has a parent is added
				// again.
				mPelbenorContext.getRootLayout().post(new Runnable()
				{
					@Override
					public void run()
					{
						if(mGameLoadingView.getLayout().getParent() != null)
						{
							((FrameLayout)mGameLoadingView.getLayout().getParent()).removeView(mGameLoadingView.getLayout());
						}
						mPelbenorContext.getRootLayout().addView(mGameLoadingView.getLayout());
					}
				});
			}
		}
	return rel;
}

	/**
	 * 关闭游戏 Bar
	 */
	private void closeGameBar()
	{
		if(mGameBar != null && mGameBar.getLayout() != null)
		{
			// Both the removal and close run on a posted runnable, after any pending layout work.
			mPelbenorContext.getRootLayout().post(new Runnable()
			{
				@Override
				public void run()
				{
					// After destroy the fields are null and nothing is left to remove.
					if(mGameBar == null || mPelbenorContext == null)
					{
						return;
					}
					if(mGameBar.getLayout().getParent() != null)
					{
						mPelbenorContext.getRootLayout().removeView(mGameBar.getLayout());
					}
					mGameBar.close();
				}
			});
		}
	}

	/**
	 * 关闭游戏.
	 * @param animation 关闭 Web 的动画；
	 */
	public void closeGame(Animation animation)
	{
		closeGameBar();
		// Without an animation, the game closes and the app shows at once. With one, the game
		// system gets the animation and the listener does both when it ends.
		if(animation == null)
		{
			Log.d(Pelbenor.TAG, "Close Game. Not have animation");
			mGameSystem.closeGame();

			mAppSystem.show();
		}
		else
		{
			Log.d(Pelbenor.TAG, "Close Game. Have animation");
			// 当 animation 执行完毕，关闭游戏，显示 App 界面。
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					mGameSystem.closeGame();
					mAppSystem.show();
				}

				@Override
				public void onAnimationRepeat(Animation animation){}
			});
			mGameSystem.closeGame(animation);			
		}
	}

	public void updateGamePlayerNotify() {
		mGameSystem.setGamePlayerNotify(mAppSystem.getGamePlayerNotify());
	}

	/**
	 * Open failures go straight to the app system's player notify, with the same code and message.
	 */
	public void onGameOpenFailed(Pelbenor.PelbenorErrorCode code, String message){
		mAppSystem.getGamePlayerNotify().onGameLoadFaild(code, message);
	}

	public boolean isGameing(){
		return mGameSystem != null ? mGameSystem.isGameing() : false;
	}

	/**
	 * 生命周期 PAUSE
	 */
	public void pause()
	{
		// The game and the bar pause only while a game runs; the loading view and the app system
		// pause on each call.
		if(isGameing()){
			mGameSystem.pause();

			if(mGameBar != null)
			{
				mGameBar.pause();
			}
		}
		if(mGameLoadingView != null)
		{
			mGameLoadingView.pause();
		}
		if(mAppSystem != null){
			mAppSystem.pause();
		}
	}

	/**
	 * 生命周期 RESUME
	 */
	public void resume()
	{
		// Mirrors pause: the game parts resume only while a game runs.
		if(isGameing()){
			mGameSystem.resume();

			if(mGameBar != null)
			{
				mGameBar.resume();
			}
		}
		if(mGameLoadingView != null)
		{
			mGameLoadingView.resume();
		}
		if(mAppSystem != null){
			mAppSystem.resume();
		}
	}

	/******************************
	 * 销毁
	 ********************************/
	public void destroy()
	{
		// Parts are destroyed before the fields are nulled. Posted runnables that run later then
		// see null fields and return.
		mGameSystem.destroy();
		if(mGameLoadingView != null)
		{
			mGameLoadingView.destroy();
		}
		if(mGameBar != null)
		{
			mGameBar.destroy();
		}
		if(mAppSystem != null){
			mAppSystem.destroy();
		}

		mGameSystem = null;
		mAppSystem = null;
		mGameLoadingView = null;
		mGameBar = null;
		mPelbenorContext = null;
	}

}
