/*
 * Holds int resource identifiers for three storage names; the private constructor prevents
 * instances.
 */
package com.alsatec.tools.home;

public final class R$string {
    public static final int inner_storage_name = 2131689614;
    public static final int sd_card_name = 2131689702;
    public static final int usb_storage_name = 2131689773;

    private R$string() {
    }
}
