package net.taltaria.ks.model;

/**
 * Account of the logged-in user as the KS server sends it (amount is the balance in 乐币).
 */
public class KSUser {
	private String uid;
	private String uname;
	private String amount;
	private String free_number;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getAmount() {
		return amount;
	}

	public String getFree_number() {
		return free_number;
	}

}
