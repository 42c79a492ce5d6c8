/*
 * Robolectric tests of VGDSettingsManager. The first checks that values written by key come back
 * through the typed getters and through SettingsUtils. The second checks three things:
 * updateSettings rebuilds settings from the defaults plus the given values and drops earlier
 * writes; configurations then take effect; and applying a trip-collection configuration while
 * recording is disabled starts ServiceRecordJourney with the stop action. Each test starts from
 * the context TestHost.setUp returns.
 */
package com.rallevio.risk.telematics.vanguard.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingsCache;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDConfiguration;
import com.rallevio.risk.telematics.vanguard.sdk.model.configurations.VGDConfigurationTripCollectionEnabled;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VGDSettingsManagerTest {

    private Context context;
    private VGDSettingsManager settingsManager;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        settingsManager = new VGDSettingsManager(context);
    }

    @Test
    public void valuesSetByKeyAreWhatTheSdkReads() {
        settingsManager.setIntegerForKey(VGDSettingsManager.VGDSettingJourneyAutostartDistance, 350);
        settingsManager.setDoubleForKey(VGDSettingsManager.VGDSettingJourneyAutostartMinimumSpeed, 6.5);
        settingsManager.setBooleanForKey(VGDSettingsManager.VGDSettingJourneyCollectionEnabled, false);
        // This string write is not read back below; the other three are.
        settingsManager.setStringForKey(VGDSettingsManager.VGDSettingJourneyValidationMinimumDistance, "2500");

        assertEquals(350, settingsManager.getIntegerForKey(VGDSettingsManager.VGDSettingJourneyAutostartDistance));
        assertEquals(6.5, settingsManager.getDoubleForKey(VGDSettingsManager.VGDSettingJourneyAutostartMinimumSpeed), 0.0);
        assertFalse(settingsManager.getBooleanForKey(VGDSettingsManager.VGDSettingJourneyCollectionEnabled));
        // SettingsUtils reads the same stored values, so 350 and 6.5 show up there too.
        assertEquals(350, SettingsUtils.getAutostartDistanceMeters(context));
        assertEquals(6.5, SettingsUtils.getAutostartSpeedMS(context), 0.0);
    }

    @Test
    public void updateSettingsStartsFromTheDefaultsAndConfigurationsTakeEffect() {
        // 200 is the stored default before any write.
        assertEquals(200, settingsManager.getIntegerForKey(VGDSettingsManager.VGDSettingJourneyAutostartDistance));
        settingsManager.setIntegerForKey(VGDSettingsManager.VGDSettingJourneyAutostartDistance, 350);
        SettingsValues values = new SettingsValues();
        values.put(SdkSetting.VGDSettingJourneyValidationMinimumDistance, 2500);

        // The earlier 350 reverts to 200 and 2500 comes from values, so updateSettings keeps no
        // earlier writes.
        settingsManager.updateSettings(context, values);
        // Drops the static SdkSettingsCache instance, so the reads below don't depend on what it
        // held.
        ReflectionHelpers.setStaticField(SdkSettingsCache.class, "instance", null);

        assertEquals(200, settingsManager.getIntegerForKey(VGDSettingsManager.VGDSettingJourneyAutostartDistance));
        assertEquals(2500, settingsManager.getIntegerForKey(VGDSettingsManager.VGDSettingJourneyValidationMinimumDistance));

        // Recording is disabled through its column name, the state in which the configuration
        // below is expected to stop recording.
        settingsManager.setBooleanForKey(SdkSetting.VGDEnableRecording.getColumnName(), false);
        settingsManager.setConfiguration(new VGDConfiguration[]{new VGDConfigurationTripCollectionEnabled(context)});
        // Robolectric records started services without running them; the next one must be
        // ServiceRecordJourney with the recording_stop action.
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceRecordJourney.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.talvaria.android.vanguard.recording_stop", stop.getAction());
    }
}
