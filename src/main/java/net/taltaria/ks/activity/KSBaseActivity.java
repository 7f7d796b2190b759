/*
 * Base activity that adds a helper for writing the chosen lottery name into a screen title.
 */
package net.taltaria.ks.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.widget.LCProgressWheel;

public class KSBaseActivity extends LCBaseActivity {

    protected User currentUser;
    private LoginListener loginListener;

    private LCProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Appends the saved lottery name in parentheses, falling back to a built-in default name: a
     * title "T" with stored name "N" becomes "T(N)". An empty stored name leaves the title
     * unchanged.
     */
    protected void updateTitle(TextView tvTitle, String title) {
        String lotName = PreferencesUtils.getString(this, "PREFERENCE_LOTNAME", "吉林快三");

        if (!StringUtils.isEmpty(lotName) && lotName != null) {
            tvTitle.setText(title + "(" + lotName + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
