/*
 * Changes the password and the username of a logged-in account against ServerRule's server. It
 * checks local field errors, server refusals shown as toasts, and that each success updates both
 * the server store and the locally saved user.
 */
package net.taltaria.lottery.modules.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.activity.ModifyPasswordActivity;
import net.taltaria.lottery.modules.loginregister.activity.ModifyUsernameActivity;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ModifyPasswordActivity and ModifyUsernameActivity, as settings opens them. */
@RunWith(RobolectricTestRunner.class)
public class ModifyAccountTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Resets the toast record first, so the wait ends only on the toast this submit produces.
     */
    private void submit(Activity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.btn_submit).performClick();
        ServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void changePassword() {
        Store.User user = rule.login("lucky88", "abc12345");
        Activity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        EditText oldpwd = modify.findViewById(R.id.et_oldpwd);
        EditText newpwd = modify.findViewById(R.id.et_newpwd);
        oldpwd.setText("abc12345");
        newpwd.setText("abcdefgh");
        // A letters-only password is refused on the field before any request. A plain click is
        // used here, because submit would wait for a toast that never comes.
        modify.findViewById(R.id.btn_submit).performClick();
        assertEquals("密码不能只为字母", newpwd.getError().toString());

        oldpwd.setText("wrong123");
        newpwd.setText("new12345");
        submit(modify);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong old password leaves the server's password unchanged.
        assertEquals("abc12345", user.password);

        oldpwd.setText("abc12345");
        submit(modify);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The screen is already finishing by the time the success toast is shown.
        assertTrue(modify.isFinishing());
        assertEquals("new12345", user.password);
        // The saved typed password follows the change, so later silent re-logins send the new one.
        assertEquals("new12345", LoginRegisterUtils.getInputUser(modify).getPassword());
    }

    @Test
    public void changeUsernameUnlessTaken() {
        rule.server.getStore().addUser("taken88", "xyz12345");
        Store.User user = rule.login("lucky88", "abc12345");
        Activity modify = Robolectric.buildActivity(ModifyUsernameActivity.class).setup().get();
        EditText name = modify.findViewById(R.id.et_username);
        // The field opens filled with the current username.
        assertEquals("lucky88", name.getText().toString());

        name.setText("taken88");
        submit(modify);
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        // A taken name keeps the screen open for another try.
        assertFalse(modify.isFinishing());

        name.setText("star2024");
        submit(modify);
        assertEquals("用户名修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
        assertEquals("star2024", user.username);
        // The new name reaches both the saved reply and the saved typed credentials.
        assertEquals("star2024", LoginRegisterUtils.getUser(modify).getUsername());
        assertEquals("star2024", LoginRegisterUtils.getInputUser(modify).getUsername());
    }
}
