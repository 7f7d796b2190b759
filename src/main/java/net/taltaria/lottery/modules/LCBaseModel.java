package net.taltaria.lottery.modules;

import java.io.Serializable;

/**
 * Plain reply {"status":"1","msg":"..."} of the lottery server, read with Gson (bug reports).
 */
public class LCBaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;

	/**
	 * True when status is "true" or a number above 0, the rule of LoginBaseModel.isSuccess.
	 */
	public boolean isSuccess() {
		if ("true".equals(status)) {
			return true;
		}
		try {
			return Integer.parseInt(status) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public String getMessage() {
		return msg;
	}

}
