/*
 * Shows a loading overlay with one progress bar and two phases. While it is attached, a countdown
 * timer fakes system progress from 0 to 100. Once the game reports through setProgress, the timer
 * stops and progress maps into the range 100 to 200. The layout is built lazily by inflateView,
 * getLayout or open. Setters do nothing until the layout has a parent, and UI changes are posted
 * to the view's queue.
 */
package com.pelbenor.sdk.m.vsgogogameloadingview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbenor.resources.R;
import com.pelbenor.sdk.component.IGameLoadingView;

import java.lang.ref.WeakReference;

public class PelbenorLoadingView implements IGameLoadingView {
    private static final String TAG = "PelbenorLoadingView";

    private static final String DEFAULT_LOADING_TITLE = "加载中...";

    /**
     * A weak reference, so the overlay doesn't keep the Context alive. If the Context has been
     * collected, initView builds nothing and the layout stays null.
     */
    private WeakReference<Context> wrf_context;

    private ProgressBar progressBar;
    private TextView loadingTitle;
    private RelativeLayout loadingViewLayout;

    private boolean isGameLoading;

    private CountDownTimer systemProgressTimer;

    public PelbenorLoadingView(Context context) {
        wrf_context = new WeakReference<>(context);

    }

    /**
     * Builds the layout, resets the bar and the title, and sizes it to fill its parent.
     */
    void initView() {
        if (wrf_context != null) {
            Context context = wrf_context.get();

            if(context != null) {
                loadingViewLayout  = (RelativeLayout) View.inflate(context, R.layout.pelbenor_loading, null);
                progressBar = (ProgressBar) loadingViewLayout.findViewById(R.id.progressBar);
                progressBar.setProgress(0);
                loadingTitle = (TextView) loadingViewLayout.findViewById(R.id.loading_title);
                loadingTitle.setText(DEFAULT_LOADING_TITLE);

                RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loadingViewLayout.setLayoutParams(rel_btn);
            }
        }
   }

    /**
     * Refuses to add a layout that is already attached, and only logs in that case. Otherwise it
     * resets the loading state before adding the layout to parentView.
     */
    public void inflateView(ViewGroup parentView) {
        if(this.loadingViewLayout == null) {
            initView();
        }

        if(this.loadingViewLayout != null && this.loadingViewLayout.getParent() != null) {
            Log.e(TAG, "inflate loading view . parent is not null.");
        } else {

            if(this.loadingViewLayout != null && progressBar != null) {
                this.isGameLoading = false;
                progressBar.setProgress(0);
                loadingTitle.setText(DEFAULT_LOADING_TITLE);

                parentView.addView(this.loadingViewLayout);

                // 监视系统加载; a timer getLayout started stops first
                if (systemProgressTimer != null) {
                    systemProgressTimer.cancel();
                }
                // A 3-second timer that ticks every 100 ms. Progress is the elapsed time divided
                // by 30, so 1500 ms remaining gives 1500/30 = 50. It is capped at 100, and
                // onFinish forces 100.
                systemProgressTimer = new CountDownTimer(3000, 100) {
                    public void onTick(long millisUntilFinished) {
                        long progress = (3000 - millisUntilFinished) / 30;
                        progress = progress > 100 ? 100 : progress;
                        setSystemProgress((int)progress);
                    }
                    public void onFinish() {
                        setSystemProgress(100);
                    }
                }.start();
            }
        }
    }

    /**
     * Acts only when the overlay is attached to this exact parent. The delay is at least 1 ms, so
     * a length of 0 becomes 1 and 500 stays 500. After the delay, the overlay is removed from
     * whatever parent it has at that time.
     */
    public void removeFromParent(ViewGroup parentView, final int length) {
        if(parentView != null && loadingViewLayout.getParent() == parentView) {
            // 延迟移除加载视图，至少1毫秒
            final int delayMillis = length < 1 ? 1 : length;

            parentView.post(new Runnable() {
                @Override
                public void run() {
                    CountDownTimer removeViewTimer = new CountDownTimer(delayMillis, delayMillis) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            if (loadingViewLayout != null) {
                                ViewGroup parentView = (ViewGroup) loadingViewLayout.getParent();
                                if(parentView != null) {
                                    parentView.removeView(loadingViewLayout);
                                }
                            }
                        }
                    }.start();
                }
            });

        }
    }

    public ViewGroup getLayout(){
        if(this.loadingViewLayout == null) {
            initView();
        }

        // Starts a 10-second timer only when none exists, so repeated calls don't restart
        // progress. For example, 4000 ms remaining gives 6000/100 = 60. The caller attaches the
        // returned layout, and progress updates are skipped until it does.
        if(this.loadingViewLayout != null && progressBar != null && systemProgressTimer == null) {


                this.isGameLoading = false;

                // 监视系统加载
                systemProgressTimer = new CountDownTimer(10000, 100) {
                    public void onTick(long millisUntilFinished) {
                        long progress = (10000 - millisUntilFinished) / 100;
                        progress = progress > 100 ? 100 : progress;
                        setSystemProgress((int)progress);
                    }
                    public void onFinish() {
                        setSystemProgress(100);
                    }
                }.start();


        }
        return this.loadingViewLayout;
    }

    public void open(){

        // If initView can't build the layout, it stays null and the post call below fails.
        if(this.loadingViewLayout == null) {
            initView();
        }
        this.loadingViewLayout.post(new Runnable() {
            public void run() {
                progressBar.setProgress(0);
                loadingTitle.setText(DEFAULT_LOADING_TITLE);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Stops only the simulated progress. The view stays attached.
     */
    public void close(){
        if(systemProgressTimer != null) {
            systemProgressTimer.cancel();
            systemProgressTimer = null;
        }
     }

    public void destroy(){
    }

    @Override
    public void setProgress(final int progress) {
        if(this.loadingViewLayout != null && this.loadingViewLayout.getParent() != null) {
            this.isGameLoading = true;

            if(systemProgressTimer != null) {
                systemProgressTimer.cancel();
                systemProgressTimer = null;
            }

            this.loadingViewLayout.post(new Runnable() {
                public void run() {
                    progressBar.setProgress(progress <= 100 ? 100 + progress : 200);
                }
            });
        }
    }

    /**
     * Clears isGameLoading and updates the bar only while the overlay is attached. The update is
     * posted so it runs on the view's message queue.
     */
    private void setSystemProgress(final int progress) {
        if(this.loadingViewLayout != null && this.progressBar != null && this.loadingViewLayout.getParent() != null) {
            this.isGameLoading = false;

            this.loadingViewLayout.post(new Runnable() {
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    public void setLoadingTitle(final String title){
        // The title changes only while the overlay is attached. setLoadingMessage routes through
        // here.
        if(this.loadingViewLayout != null && loadingTitle != null && this.loadingViewLayout.getParent() != null) {
            this.loadingViewLayout.post(new Runnable() {
                public void run() {
                    if(loadingTitle != null) {
                        loadingTitle.setText(title);
                    }
                }
            });
        }
    }
    @Override
    public void setLoadingMessage(String title){
        setLoadingTitle(title);
    }

    /**
     * INVISIBLE hides the overlay but keeps its space in the layout.
     */
    public void setVisiable(final boolean visiable) {
        if(this.loadingViewLayout != null && this.loadingViewLayout.getParent() != null) {
            this.loadingViewLayout.post(new Runnable() {
                public void run() {
                    loadingViewLayout.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
     }


}
