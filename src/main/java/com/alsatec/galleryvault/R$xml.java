/*
 * Maps nine XML resource names to integer IDs with package byte 0x7f and type byte 0x13. Their
 * entry indices run 0 through 8 in name order, for lookup through Android's resource APIs.
 */
package com.alsatec.galleryvault;

public final class R$xml {
    public static final int applock_detect_service = 0x7f130000;
    public static final int blacklist = 0x7f130001;
    public static final int file_paths = 0x7f130002;
    public static final int magic_list = 0x7f130003;
    public static final int mtg_provider_paths = 0x7f130004;
    public static final int network_security_config = 0x7f130005;
    public static final int remote_config_defaults = 0x7f130006;
    public static final int whitelist_china = 0x7f130007;
    public static final int whitelist_gp = 0x7f130008;
}
