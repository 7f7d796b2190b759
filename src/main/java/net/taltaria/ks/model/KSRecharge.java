package net.taltaria.ks.model;

import java.io.Serializable;

/**
 * A recharge record handed to a detail screen in the "recharge" extra.
 */
public class KSRecharge implements Serializable {
	private static final long serialVersionUID = 1L;

}
