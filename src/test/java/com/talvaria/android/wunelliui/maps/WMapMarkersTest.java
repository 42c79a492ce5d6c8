/*
 * Tests WMapMarkerFactory's dispatch from MarkerType to marker builders. It uses a subclass that
 * lays out each marker view at its own LayoutParams size and draws it into a bitmap. Native
 * graphics mode makes Robolectric really paint that bitmap, so the tests can check positions, icon
 * size and single pixel colours. The factory keeps the last drawn bitmap in a field that the tests
 * read after each generateMarker call. Speed and braking markers come only from event points;
 * plain route points and a null point give no marker.
 */
package com.talvaria.android.wunelliui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WMapMarkersTest {

    /** A host app's factory: it draws each marker view into the icon of its MarkerOptions */
    private static class Factory extends WMapMarkerFactory {
        /**
         * Overwritten on every render, so it holds the icon of the most recent marker.
         */
        Bitmap icon;

        protected MarkerOptions onGenerateRouteStartMarker(Context context, WRoutePoint point) {
            return render(new WMapRouteMarker(context), point);
        }

        protected MarkerOptions onGenerateRouteEndMarker(Context context, WRoutePoint point) {
            WMapRouteMarker marker = new WMapRouteMarker(context);
            marker.setType(2);
            return render(marker, point);
        }

        protected MarkerOptions onGenerateSpeedingMarker(Context context, WEventPoint point) {
            WMapSpeedMarker marker = new WMapSpeedMarker(context);
            marker.setLimit((int) point.getLimit());
            return render(marker, point);
        }

        protected MarkerOptions onGenerateBrakingMarker(Context context, WEventPoint point) {
            return render(new WMapBrakingMarker(context), point);
        }

        /**
         * The marker view must set fixed pixel LayoutParams itself; the route marker gives 40 by
         * 52. A negative WRAP_CONTENT or MATCH_PARENT size would make createBitmap fail.
         */
        private MarkerOptions render(View marker, WRoutePoint point) {
            ViewGroup.LayoutParams size = marker.getLayoutParams();
            marker.measure(View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY));
            marker.layout(0, 0, size.width, size.height);
            icon = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            marker.draw(new Canvas(icon));
            // What BitmapDescriptorFactory.fromBitmap gives once a map has initialised it through Play services
            return new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))
                    .icon(new BitmapDescriptor(ObjectWrapper.wrap(icon)));
        }
    }

    private Context context;
    private final Factory factory = new Factory();

    @Before
    public void setUp() {
        context = TestHost.setUp();
    }

    @Test
    public void routeMarkersDrawTheStartDiscAndTheFinishFlag() {
        MarkerOptions start = factory.generateMarker(context, WMapMarkerFactory.MarkerType.START, new WRoutePoint(1L, 51.5, -0.12));
        assertEquals(new LatLng(51.5, -0.12), start.getPosition());
        assertEquals(40, factory.icon.getWidth());
        assertEquals(52, factory.icon.getHeight());
        // Pixel (20, 20) is the horizontal centre of the 40-pixel-wide icon, where the start
        // marker draws green.
        assertEquals(Color.GREEN, factory.icon.getPixel(20, 20));

        factory.generateMarker(context, WMapMarkerFactory.MarkerType.DESTINATION, new WRoutePoint(2L, 51.6, -0.1));
        // The end marker, type 2, draws something other than green or transparent at the same
        // spot.
        assertNotEquals(Color.GREEN, factory.icon.getPixel(20, 20));
        assertNotEquals(Color.TRANSPARENT, factory.icon.getPixel(20, 20));
    }

    @Test
    public void eventMarkersDrawTheirDiscOnlyForEventPoints() {
        // The expected position (51.5, -0.12) shows that this constructor takes longitude before
        // latitude, unlike WRoutePoint.
        WEventPoint event = new WEventPoint(3L, -0.12, 51.5, 30, 45, true);
        for (WMapMarkerFactory.MarkerType type : new WMapMarkerFactory.MarkerType[]{
                WMapMarkerFactory.MarkerType.SPEED, WMapMarkerFactory.MarkerType.BRAKING}) {
            // Cleared so that a type which draws no icon fails on the pixel check instead of
            // reading the previous type's bitmap.
            factory.icon = null;
            assertEquals(new LatLng(51.5, -0.12), factory.generateMarker(context, type, event).getPosition());
            assertEquals(Color.RED, factory.icon.getPixel(20, 6));
            // A plain route point gives null for speed and braking, so these markers are built
            // only for event points.
            assertNull(factory.generateMarker(context, type, new WRoutePoint(3L, 51.5, -0.12)));
        }
        assertNull(factory.generateMarker(context, WMapMarkerFactory.MarkerType.START, null));
    }
}
