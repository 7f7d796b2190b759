/*
 * Base fragment that adds visibility tracking, an in-window progress spinner, login and
 * back-button helpers and a help popup on top of LCBaseFragment. setUserVisibleHint keeps
 * isVisible in step with the hint and calls onVisible, which runs lazyLoad, or onInvisible.
 * Becoming visible also starts a background NTP request that writes chNow. startProgress and
 * stopProgress share one progress wheel, created on first use and attached to the activity's root
 * view.
 */
package net.taltaria.ks.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.taltaria.ks.R;
import net.taltaria.ks.common.SntpClient;
import net.taltaria.lottery.modules.LCBaseFragment;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.utils.DPUtils;
import net.taltaria.lottery.widget.LCProgressWheel;

public abstract class KSBaseFragment extends LCBaseFragment  implements View.OnClickListener {
	/**
	 * Not assigned in this class; setTabSelected does nothing while it is null.
	 */
	protected ViewPager mViewPager;
	/**
	 * Written by the background thread in updateTime once an NTP request succeeds; zero until
	 * then.
	 */
	protected long chNow;
	private LCProgressWheel progressWheel;
	protected FragmentActivity mActivity;
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads the hint back after super stores it, so the branch follows the value just set.
		if (this.getUserVisibleHint()) {
			isVisible = true;
			onVisible();
			updateTime();
		} else {
			isVisible = false;
			onInvisible();
		}
	}
	// Fetches the time from an NTP server on a background thread
	private void updateTime(){
		new Thread(){
			@Override
			public void run() {
				SntpClient client = new SntpClient();
				System.out.println("begin request");
				// Queries pool.ntp.org with 30000 as the timeout argument; a failed request leaves
				// chNow at its previous value.
				if ( client.requestTime("pool.ntp.org", 30000) ) {
					long ntpTime = client.getNtpTime() + System.nanoTime()/1000 - client.getNtpTimeReference();
					chNow = ntpTime;
				}
			}
		}.start();
	}
	
	/**
	 * Returns the device clock in milliseconds, independent of chNow.
	 */
	public long getCHNow(){
		return System.currentTimeMillis();
	}

	/**
	 * An index is ignored unless the pager's adapter holds more than that many pages.
	 */
	public void setTabSelected(int index){
		// For example, with three pages index 2 is applied and index 3 is ignored.
		if (mViewPager !=null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > index){
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onVisible(){
		// Subclasses get a visibility-driven load by overriding lazyLoad, which is empty here.
		lazyLoad();
	}

	@Override
	public void lazyLoad(){}

	@Override
	protected void onInvisible(){}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a FragmentActivity host; any other activity throws ClassCastException
		// here.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public void startProgress(Activity activity) {
		try {
			// A null activity throws inside the try and the exception is only printed, so no
			// spinner appears.
			if (activity == null) {
				throw new IllegalArgumentException("Activity can't empty");
			}

			// The wheel is created once and reused. It is added to the first child of the content
			// view: centred at 80dp square for RelativeLayout or FrameLayout, or centred at
			// wrap-content size for LinearLayout.
			if (progressWheel == null) {
				View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
				progressWheel = (LCProgressWheel) LayoutInflater.from(activity).inflate(R.layout.include_progress_wheel, null, false);
				if (rootView instanceof RelativeLayout) {
					RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(DPUtils.dp2Px(activity, 80.0F), DPUtils.dp2Px(activity, 80.0F));
					llp.addRule(RelativeLayout.CENTER_IN_PARENT);
					((RelativeLayout) rootView).addView(progressWheel, llp);
				} else if (rootView instanceof FrameLayout) {
					FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(DPUtils.dp2Px(activity, 80.0F), DPUtils.dp2Px(activity, 80.0F));
					llp.gravity = Gravity.CENTER;
					((FrameLayout) rootView).addView(progressWheel, llp);
				} else if (rootView instanceof LinearLayout) {
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.gravity = Gravity.CENTER;
					((LinearLayout) rootView).addView(progressWheel, llp);
				}
			}
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopProgress() {
		// Does nothing before startProgress has created the wheel; GONE hides it without leaving
		// space in the layout.
		if (progressWheel != null) {
			progressWheel.stopSpinning();
			progressWheel.setVisibility(View.GONE);
		}
	}

	@Override
	public void gotoLogin(LoginListener loginListener) {
		// The login result returns to this fragment's onActivityResult under request code 1001.
		Intent i = new Intent(this.getActivity(), LoginActivity.class);
		i.putExtra("apiType", "K3ZS_AND");
		startActivityForResult(i,1001);
	}

	@Override
	public void setBackButton(Activity activity) {
		// The back button is routed to this fragment's onClick, which finishes the host activity
		// for bt_back.
		Button bt_back = (Button) activity.findViewById(R.id.bt_back);
		if (bt_back != null) {
			bt_back.setOnClickListener(this);
		}
	}

	@Override
	public void hideHeaderButton(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view != null) {
			view.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bt_back){
			getActivity().finish();
		}
		
	}
	
	public ImageView setHelp(View v,final String content){
		// The view must contain iv_more, since the result is used without a null check. The click
		// listener set to this fragment is then replaced by the popup listener.
		final ImageView rightButom = (ImageView) v.findViewById(R.id.iv_more);
		rightButom.setVisibility(View.VISIBLE);
		rightButom.setImageResource(R.drawable.icon_help);
		rightButom.setOnClickListener(this);
		rightButom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.include_text, null, false);
				TextView tv_text = (TextView)contentView.findViewById(R.id.tv_text);
				tv_text.setMovementMethod(ScrollingMovementMethod.getInstance());
				tv_text.setText(content);
				// Full-width popup anchored below the icon; outside touch with a background, plus
				// focus, let a tap outside or the back key dismiss it, and long text scrolls.
				PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pop.setOutsideTouchable(true);
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.bg_pop);
				pop.setBackgroundDrawable(drawable);
				pop.setFocusable(true);
				pop.showAsDropDown(rightButom);
			}
		});
		return rightButom;
	}
}
