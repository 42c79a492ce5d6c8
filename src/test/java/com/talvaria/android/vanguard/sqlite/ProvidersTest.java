package com.talvaria.android.vanguard.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.StatKeyValuePair;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static final long JOURNEY = 1_700_000_000_000L;

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        resolver = context.getContentResolver();
    }

    @Test
    public void providersKeepTheSdksRowsAndAReopenedDatabaseReadsThemBack() {
        VGDUser user = new VGDUser();
        user.setEmail("driver@example.com");
        UserUtils.addUserToDevice(context, user);
        int userId = UserUtils.getActiveUserId(context);
        assertEquals("driver@example.com", UserUtils.getUserEmail(context));

        assertNotNull("the device row made with the database", DeviceUtils.getDeviceID(context));
        assertTrue(DeviceUtils.updateDeviceName(context, "My phone"));
        assertEquals("My phone", DeviceUtils.getDeviceName(context));

        resolver.insert(ProviderJourneys.getJourneyInsertNew(context), values("a", JOURNEY, "b", JOURNEY, "i", 4200.0, "j", 1, "k", 0, "ab", 1, "ac", 1));
        try (Cursor journey = resolver.query(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + JOURNEY), null, null, null, null)) {
            assertTrue(journey.moveToFirst());
            assertEquals("journey/new stamps the active user", userId, journey.getInt(journey.getColumnIndexOrThrow("s")));
        }

        ContentValues[] metrics = new ContentValues[3];
        for (int i = 0; i < metrics.length; i++) {
            metrics[i] = values("a", JOURNEY + i * 1000, "b", userId, "c", JOURNEY, "d", "Speed", "e", 10 + i, "f", 0);
        }
        assertEquals(3, resolver.bulkInsert(ProviderMetrics.getMetricsInsertBulk(context), metrics));
        assertEquals(3, count(resolver.query(ProviderMetrics.getMetricsQueryAll(context), null, "c=? AND b=?",
                new String[]{String.valueOf(JOURNEY), String.valueOf(userId)}, null)));

        Uri invalid = resolver.insert(ProviderInvalidJourneys.getInvalidJourneysNew(context), invalidJourney(JOURNEY + 1, userId));
        resolver.insert(ProviderInvalidJourneys.getInvalidJourneysNew(context), invalidJourney(JOURNEY + 2, userId));
        assertEquals(1, resolver.delete(Uri.parse(ProviderInvalidJourneys.getInvalidJourneysGetById(context) + "/" + invalid.getLastPathSegment()), null, null));
        assertEquals(1, count(resolver.query(ProviderInvalidJourneys.getInvalidJourneysGetAll(context), null, null, null, null)));

        resolver.insert(ProviderBadges.getBadgesNew(context), values("a", 1, "c", 5000.0, "d", "1000,5000", "k", userId, "l", 1));
        resolver.insert(ProviderBadges.getBadgesNew(context), values("a", 2, "c", 1.0, "d", "1", "k", userId + 1, "l", 2));
        assertEquals("only the active user's badges", 1, count(resolver.query(ProviderBadges.getBadgeGetAll(context), null, null, null, null)));

        UserUtils.insertUpdateStats(context, List.of(stat(6, 3)));
        UserUtils.insertUpdateStats(context, List.of(stat(6, 4), stat(2, 12000)));
        assertEquals(2, count(resolver.query(ProviderStats.getUriGetStats(context), null, "c = " + userId, null, null)));

        resolver.insert(ContentProviderVanguard.CONTENT_URI_PHONE_ACTIVITY, values("a", JOURNEY, "b", 1, "c", 2, "d", userId));
        resolver.insert(ContentProviderVanguard.CONTENT_URI_EVENTS, values("a", JOURNEY, "b", 3, "c", 51.5, "d", -0.12, "e", JOURNEY, "f", "GMT", "g", 50, "h", 62));
        assertEquals(1, count(resolver.query(ContentProviderVanguard.CONTENT_URI_PHONE_ACTIVITY, null, "a = " + JOURNEY, null, null)));
        assertEquals(1, count(resolver.query(ContentProviderVanguard.CONTENT_URI_EVENTS, null, "a = " + JOURNEY, null, null)));

        resolver.insert(ProviderMessageQueue.getUriInsertItem(context), values("a", userId, "b", "journey/setrole", "c", "POST", "e", "{}", "g", Long.MAX_VALUE));
        resolver.insert(ProviderMessageQueue.getUriInsertItem(context), values("a", userId, "b", "user/updatepush", "c", "POST", "e", "{}", "g", 1L));
        assertEquals(1, resolver.delete(ProviderMessageQueue.getUriDeleteItems(context), ProviderMessageQueue.getExpiredSelection(),
                ProviderMessageQueue.getExpiredSelectionArgs()));
        assertEquals(1, count(resolver.query(ProviderMessageQueue.getUriGetItems(context), ProviderMessageQueue.getAllColumns(),
                ProviderMessageQueue.getPathSelection(), new String[]{"journey/setrole"}, null)));

        SdkSettingUtil.setIntegerSetting(context, SdkSetting.VGDSettingJourneyAutostartDistance, 321);
        assertThrows(IllegalArgumentException.class, () -> resolver.update(Uri.parse("content://" + context.getPackageName()
                + ".settingsprovider/settings/other"), values("b", "1"), "a=?", new String[]{"x"}));

        String key = DatabaseAccess.get(context, 2);
        ReflectionHelpers.setStaticField(DatabaseHelperVanguard.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseAccess.class, "instance", null);
        SQLiteDatabase reopened = DatabaseHelperVanguard.getInstance(context).getReadableDatabase();
        assertEquals("the key VGKeyStore keeps", key, DatabaseAccess.get(context, 2));
        Map<String, Integer> rows = Map.of("u", 1, "d", 1, "l", 1, "ba", 3, "k", 1, "a", 2, "y", 2, "n", 1, "f", 1, "m1", 1);
        rows.forEach((table, expected) -> assertEquals(table, (int) expected, count(reopened.rawQuery("select * from " + table, null))));
        try (Cursor setting = reopened.rawQuery("select b from r where a = ?", new String[]{SdkSetting.VGDSettingJourneyAutostartDistance.getColumnName()})) {
            assertTrue(setting.moveToFirst());
            assertEquals("321", setting.getString(0));
        }
    }

    @Test
    public void upgradeFromVersion39MovesTheSignedInUsersTokensToTheAuthStore() {
        SQLiteDatabase v39 = DatabaseHelperVanguard.getInstance(context).getWritableDatabase();
        v39.execSQL("drop table u");
        TableHelperUser.onCreate(v39);
        for (String column : new String[]{"b", "n", "p", "z", "aa"}) {
            v39.execSQL("alter table u add column " + column + " text not null default ''");
        }
        v39.execSQL("alter table u add column ab integer not null default 0");
        v39.execSQL("insert into u (f, i, b, n, z, aa, ab) values ('driver@example.com', 1, 'telematics-id', 'driver', 'access', 'refresh', 4102444800000)");
        v39.execSQL("pragma user_version = 39");
        ReflectionHelpers.setStaticField(DatabaseHelperVanguard.class, "instance", null);

        assertEquals("driver@example.com", UserUtils.getUserEmail(context));

        VGDAuthData auth = UserUtils.getAuth(context);
        assertEquals("telematics-id", auth.getUserToken());
        assertEquals("refresh", auth.getRefreshToken());
        assertEquals(4102444800000L, auth.getTokenExpireDate());
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /** The row JourneyRepository.storeInvalidJourney writes */
    private static ContentValues invalidJourney(long journeyId, int userId) {
        return values("a", "", "b", 51.5, "c", -0.12, "d", 3, "e", "2024-05-01T08:10:00", "f", "2024-05-01T08:00:00", "g", journeyId,
                "h", 51.5, "i", -0.12, "j", 400.0, "k", 600.0, "l", 400.0, "m", 1000.0, "n", userId);
    }

    private static StatKeyValuePair stat(int key, double value) {
        StatKeyValuePair stat = new StatKeyValuePair();
        stat.setKey(key);
        stat.setValue(value);
        return stat;
    }

    private static int count(Cursor cursor) {
        try (cursor) {
            return cursor.getCount();
        }
    }
}
