package net.taltaria.ks.model;

/**
 * Reply to adding a plan or an expert order: status, msg and the id of the new record.
 */
public class KSReturn extends KSBase {
	private String id;

	public String getId() {
		return id;
	}

}
