package net.taltaria.lottery.modules.loginregister.activity;

import net.taltaria.lottery.modules.loginregister.model.User;

/** Told how a login started by gotoLogin ended. */
public interface LoginListener {

	void onLoginSuccess(User user);

	void onLoginFailed(String msg);
}
