package com.alsatec.galleryvault;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AudienceNetworkInitializerTest {

    @Test
    public void startInitialisesAudienceNetworkAndLogsItsAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        // As FineApplication.onCreate calls it (FineApplication is not in the build yet).
        AudienceNetworkInitializer.initAudienceNetwork(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AudienceNetworkAds.isInitialized(context));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("FBAudienceNetwork")));
    }
}
