/*
 * Holds no behaviour: the private constructor blocks instances, and only the class name is used.
 */
package com.alsatec.galleryvault.setting.magic;

/**
 * Names the launcher entries: the manifest's activity-aliases MagicActivity$D0..$D5 (one per
 * disguise icon, all opening UnlockActivity) are built from this class name by AppIconHelper.
 */
public final class MagicActivity {
    private MagicActivity() {
    }
}
