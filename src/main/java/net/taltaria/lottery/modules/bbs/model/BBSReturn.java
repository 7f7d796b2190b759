package net.taltaria.lottery.modules.bbs.model;

/**
 * Reply of a forum action (Gson and fastjson): the tid or pid of a new thread or post; msg, on a
 * coin gift the number of coins given (empty on failure); error the text of a failure, with
 * errorno (profile, avatar) or errno (private message) set.
 */
public class BBSReturn {
	private String tid;
	private String pid;
	private String msg;
	private String error;
	private String errorno;
	private String errno;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getErrorno() {
		return errorno;
	}

	public void setErrorno(String errorno) {
		this.errorno = errorno;
	}

	public String getErrno() {
		return errno;
	}

	public void setErrno(String errno) {
		this.errno = errno;
	}

}
