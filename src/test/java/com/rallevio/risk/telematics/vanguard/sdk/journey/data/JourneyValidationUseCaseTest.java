/*
 * Checks how JourneyValidationUseCase judges synthetic journeys. The journey helper builds evenly
 * spaced pulse metrics with a chosen speed, spacing and set of inaccurate indexes, and attaches a
 * validator with fixed limits. validateAndGetResult is expected to return a Result.Failure that
 * carries the rule's failure type, its actual and expected values, and the journey itself. isValid
 * instead fills a VGDJourneyError with a reason, or leaves the reason null. One failure is also
 * stored through JourneyRepository and read back through the invalid-journeys content provider.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyFailure;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.LNTMetric;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.talvaria.android.vanguard.sqlite.ProviderInvalidJourneys;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.wunelliutilities.ConversionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class JourneyValidationUseCaseTest {

    /**
     * Fixed epoch milliseconds used as the journey id, the start time and the first pulse time, so
     * the stored times can be predicted.
     */
    private static final long START = 1_700_000_000_000L;

    private Context context;

    @Before
    public void setUp() {
        context = TestHost.setUp();
    }

    @Test
    public void eachRuleGivesItsFailure() {
        // Two pulses fail the pulse-count rule, whose limit in the validator is 3.
        assertFailure(journey(2, 4f, 10_000, 0.001), JourneyFailure.NotEnoughPulses.class, 2, 3);
        // Fifteen pulses pass the count, but a speed of 4 is below the 5.0 limit, so the speed
        // rule fails next.
        assertFailure(journey(15, 4f, 10_000, 0.001), JourneyFailure.NoFastEnoughPulses.class, 4, 5);
        // The duration is (15 − 1) × 2,000 = 28,000 ms, which is below the 60,000 ms limit.
        assertFailure(journey(15, 15f, 2_000, 0.001), JourneyFailure.DurationTooShort.class, 28_000, 60_000);
        // Fourteen steps of 0.0005° latitude cover about 0.007 × 111 km ≈ 780 m, under the 1,000 m
        // limit. The actual value is read back from the journey rather than hard-coded.
        VGDJourney tooShort = journey(15, 15f, 10_000, 0.0005);
        assertFailure(tooShort, JourneyFailure.DistanceTooShort.class, tooShort.getDistance(), 1000);
        assertEquals(VGDJourneyErrorReason.DistanceTooShort, reasonOf(tooShort));

        // With 0.001° steps the journey spans about 1.55 km over 140 s and passes every rule, so
        // no reason is set.
        assertEquals(null, reasonOf(journey(15, 15f, 10_000, 0.001)));
        // Four of fifteen pulses at 30 m accuracy give GPSInaccurate.
        assertEquals(VGDJourneyErrorReason.GPSInaccurate, reasonOf(journey(15, 15f, 10_000, 0.001, 0, 3, 6, 9)));
        // Two inaccurate pulses out of twenty, one of them the last pulse, give GeneralError
        // rather than GPSInaccurate.
        assertEquals(VGDJourneyErrorReason.GeneralError, reasonOf(journey(20, 15f, 10_000, 0.001, 9, 19)));
    }

    @Test
    public void failedJourneyIsStoredAsInvalid() {
        // A speed of 4 fails the speed rule, so the cast to Result.Failure below holds.
        VGDJourney journey = journey(15, 4f, 10_000, 0.001);
        JourneyFailure failure = ((Result.Failure<JourneyFailure>) journey.validateAndGetResult()).getException();

        JourneyRepository.Companion.getInstance(context, -1).storeInvalidJourney(failure);

        try (Cursor row = context.getContentResolver().query(ProviderInvalidJourneys.getInvalidJourneysGetAll(context),
                null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(11, row.getInt(row.getColumnIndexOrThrow("d")));
            // Start and end are stored as local-time strings, and the end is START + 14 × 10,000
            // ms.
            assertEquals(ConversionUtils.EpochToLocalTime(START, TimeZone.getDefault()), row.getString(row.getColumnIndexOrThrow("f")));
            assertEquals(ConversionUtils.EpochToLocalTime(START + 140_000, TimeZone.getDefault()), row.getString(row.getColumnIndexOrThrow("e")));
            assertEquals(START, row.getLong(row.getColumnIndexOrThrow("g")));
            // 51.514 is 51.5 + 14 × 0.001, the latitude of the last pulse.
            assertEquals(51.514, row.getDouble(row.getColumnIndexOrThrow("b")), 1e-9);
        }
    }

    /** Pulses [interval] ms and [step] degrees of latitude apart, accuracy 5 m except at the given indexes (30 m) */
    private static VGDJourney journey(int pulses, float speed, long interval, double step, int... inaccurate) {
        ArrayList<LNTMetric> metrics = new ArrayList<>();
        for (int i = 0; i < pulses; i++) {
            // Copied so the lambda below captures an effectively final value.
            int index = i;
            float accuracy = Arrays.stream(inaccurate).anyMatch(bad -> bad == index) ? 30f : 5f;
            // Locale.US keeps the decimal point a dot, since commas separate the fields of the
            // pulse value.
            String value = String.format(Locale.US, "%.7f,-0.1,%.3f,0,%.3f,0", 51.5 + i * step, speed, accuracy);
            metrics.add(new LNTMetric.PULSE(value, START + i * interval, TimeZone.getDefault()));
        }
        VGDJourney journey = new VGDJourney();
        journey.setJourneyId(START);
        journey.setStartTime(START);
        // The end time equals the last pulse's timestamp.
        journey.setEndTime(START + (pulses - 1) * interval);
        journey.setMetrics(metrics);
        journey.setValidator(new JourneyValidationUseCase(3, 5.0, 60_000L, 1000, 15f, 80, 10));
        return journey;
    }

    private static void assertFailure(VGDJourney journey, Class<?> type, double actual, double expected) {
        // The cast assumes the journey fails; any other result type makes it throw
        // ClassCastException.
        JourneyFailure failure = ((Result.Failure<JourneyFailure>) journey.validateAndGetResult()).getException();
        assertEquals(type, failure.getClass());
        assertEquals(actual, failure.getActual(), 1e-3);
        assertEquals(expected, failure.getExpected(), 1e-3);
        // The failure must carry the same journey that was validated, matched by id.
        assertEquals(journey.getJourneyId(), failure.getInvalidJourney().getJourneyId());
    }

    private static VGDJourneyErrorReason reasonOf(VGDJourney journey) {
        VGDJourneyError error = new VGDJourneyError();
        // isValid reports its reason through the passed error object, and a passing journey leaves
        // that reason null.
        journey.isValid(error);
        return error.getError();
    }
}
