/*
 * Checks that the Application Robolectric creates from the manifest is FineApplication, and that
 * its start leaves the Audience Network SDK initialised once the main looper has run the work
 * posted to it.
 */
package com.alsatec.galleryvault;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudienceNetworkInitializerTest {

    @Test
    public void appStartInitialisesAudienceNetwork() {
        // Robolectric has created the manifest's FineApplication, whose onCreate starts the SDK.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof FineApplication);
        assertTrue(AudienceNetworkAds.isInitialized(RuntimeEnvironment.getApplication()));
    }
}
