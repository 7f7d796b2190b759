package net.taltaria.ks.model;

import java.io.Serializable;

/**
 * Common reply of the KS server, read with Gson: {"status":"1","msg":"..."}. Callers treat a status
 * whose integer value is above 0 as success (Integer.parseInt(getStatus()) > 0); KSNumber uses "1"
 * for an issue on sale. Subclasses must not declare status or msg again.
 */
public class KSBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

}
