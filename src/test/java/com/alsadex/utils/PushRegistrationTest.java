package com.alsadex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsadex.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push checks of the home screen and of the settings, on the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void anEventIsRegisteredOnceAndAgainWhenTheSettingChanges() {
        Application application = Application.getInstance();
        assertTrue(application.needsPushRegistration());

        // GEMainActivity.checkPushStatus
        if ((application.needsPushRegistration() || application.needsPushUpdate()) && DeviceUtils.isPlayServicesAvailable(application)) {
            PushRegistrar.register(application, application.getCurrentEventId());
        }
        assertFalse(application.needsPushRegistration() || application.needsPushUpdate());

        // GEPreferencesFragment, notifications turned off
        application.getPreferences().edit().putBoolean("notif_status", false).apply();
        assertTrue(application.needsPushUpdate());
        if (DeviceUtils.isPushAvailable(application)) {
            PushRegistrar.updateRegistration(application, application.getEventId());
        }
        assertFalse(application.needsPushUpdate());
    }
}
