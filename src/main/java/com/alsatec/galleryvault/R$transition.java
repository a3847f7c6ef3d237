/*
 * Holds the integer resource ID of the single transition, as a constant.
 */
package com.alsatec.galleryvault;

public final class R$transition {
	public static final int guard_acitivity_transition = 0x7f120000;
}
