/*
 * Base for the app's fragments, giving each subclass a visibility hook, a shared loading spinner,
 * a login round trip and back-button handling. setUserVisibleHint sets isVisible and calls either
 * onVisible, which runs lazyLoad, or onInvisible, so subclasses can load data only when they are
 * shown. startProgress builds the spinner once and adds it to the host screen's root layout, and
 * stopProgress hides it again. gotoLogin keeps a listener and starts the login screen with request
 * code 1001, and onActivityResult reports to that listener when the code comes back.
 */
package net.taltaria.lottery.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.DPUtils;
import net.taltaria.lottery.widget.LCProgressWheel;

public abstract class LCBaseFragment extends Fragment implements View.OnClickListener, LoginListener {

    /**
     * 标志位，标志Fragment是否可见
     */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back from the superclass after it is stored, so isVisible matches
        // getUserVisibleHint; each call fires one of the two hooks, even when the value has not
        // changed.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible()
    {
        // lazyLoad is empty here, so becoming visible does nothing until a subclass overrides it
        // or onVisible.
        lazyLoad();
    }

    /**
     * 延迟加载
     */
    public void lazyLoad() {
    }

    /**
     * 不可见时
     */
    protected void onInvisible()
    {

    }

    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so subclasses can reach the host after attach; a host that is not a
        // FragmentActivity throws ClassCastException here.
        mActivity = (FragmentActivity) activity;
    }

    public void startProgress(Activity activity) {
        try {
            if (activity == null) {
                throw new IllegalArgumentException("Activity can't empty");
            }
                // The wheel is built only on the first call and reused afterwards, so later calls
                // just show it and restart it, even when a different activity is passed.
                if (progressWheel == null) {
                    // The first child of the window content view is the root of the layout the
                    // activity set, and the wheel is added to it.
                    View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    progressWheel = (LCProgressWheel) inflater.inflate(R.layout.include_progress_wheel, null, false);
                    if(v instanceof RelativeLayout){
                        // Relative and frame roots get an 80dp square wheel in the centre; a
                        // linear root gets a wrap_content wheel with centre gravity.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DPUtils.dp2Px(activity, 80), DPUtils.dp2Px(activity, 80));
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((RelativeLayout) v).addView(progressWheel, lp);
                    }else if (v instanceof FrameLayout){
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DPUtils.dp2Px(activity, 80), DPUtils.dp2Px(activity, 80));
                        lp.gravity = Gravity.CENTER;
                       ((FrameLayout)v).addView(progressWheel, lp);
                    }else if(v instanceof LinearLayout){
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        ((LinearLayout)v).addView(progressWheel, lp);
                    }
                }
                progressWheel.setVisibility(View.VISIBLE);
                progressWheel.spin();
        } catch (Exception e) {
            // Every failure, including the null-activity check above, is only printed; the caller
            // gets no signal and no spinner shows.
            e.printStackTrace();
        }
    }

    public void stopProgress() {
        // Does nothing when startProgress never built the wheel; the wheel stays in the layout,
        // only hidden, so the next startProgress reuses it.
        if (null != progressWheel) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    private LCProgressWheel progressWheel;
    private LoginListener loginListener;

    public void gotoLogin(LoginListener loginListener) {
        this.loginListener = loginListener;
        Intent LoginIntent = new Intent(getActivity(), LoginActivity.class);
        // The apiType extra is "CH_AND" when the current app is APPSUtil.LCCAIHUANG and "LB_AND"
        // for any other app.
        LoginIntent.putExtra("apiType", APPSUtil.getCurrentApp(getActivity()) == APPSUtil.LCCAIHUANG ? "CH_AND" : "LB_AND");
        startActivityForResult(LoginIntent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome depends only on whether LoginRegisterUtils now has a stored user; resultCode
        // and data are not read, and nothing is reported when gotoLogin never set a listener.
        if (requestCode == 1001 && loginListener != null) {
            User currentUser = LoginRegisterUtils.getUser(getActivity());
            if (currentUser == null) {
                loginListener.onLoginFailed("登录失败");
            } else {
                loginListener.onLoginSuccess(currentUser);
            }
        }
    }

    public void setBackButton(Activity activity) {
        Button backButton = (Button) activity.findViewById(R.id.bt_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

    }

    public void hideHeaderButton(Activity activity, int buttonId) {
        View btnView = activity.findViewById(buttonId);
        if (btnView != null) {
            btnView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here, and it closes the host activity; setBackButton is
        // what registers this fragment as that button's listener.
        if (v.getId() == R.id.bt_back) {
            getActivity().finish();
        }

    }

    @Override
    public void onLoginSuccess(User user) {

    }

    @Override
    public void onLoginFailed(String msg){

    }
}
