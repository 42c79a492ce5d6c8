package com.talvaria.android.wunelliui.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliui.maps.WMapSpeedMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A host app's screen with a speed marker, and a confirm dialog over it */
@RunWith(RobolectricTestRunner.class)
public class UiLibraryExample {

    /**
     * The activity is public and static so that Robolectric can create it with its no-argument
     * constructor.
     */
    public static class ExampleActivity extends FragmentActivity implements WDialogConfirm.IConfirmDialogListener {
        WMapSpeedMarker marker;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            marker = new WMapSpeedMarker(this);
            marker.setLimit(50);
            // The marker's own layout params are used, so its size is the one it sets for itself.
            setContentView(marker, marker.getLayoutParams());
            // The fragment tag "confirm" is how the test finds the dialog below.
            WDialogConfirm.newInstance("stop_trip", "Stop trip", "Stop recording this trip?", "Stop", "Keep")
                    .show(getSupportFragmentManager(), "confirm");
        }

        @Override
        public void onConfirmDialogClosed(String tag, boolean positive) {
            System.out.println("Dialog closed: " + tag + ", positive=" + positive);
        }
    }

    @Test
    public void showADialogAndAMarker() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Idling the main looper lets the dialog's fragment transaction and the layout run before
        // any size or view is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Marker: speed limit 50, " + activity.marker.getWidth() + "x" + activity.marker.getHeight() + " px");

        View dialog = activity.getSupportFragmentManager().findFragmentByTag("confirm").getView();
        for (int id : new int[]{R.id.wdialogconfirm_title, R.id.wdialogconfirm_message, R.id.wdialogconfirm_negative, R.id.wdialogconfirm_positive}) {
            System.out.println("Dialog shows: " + ((TextView) dialog.findViewById(id)).getText());
        }
        dialog.findViewById(R.id.wdialogconfirm_positive).performClick();
        // The main looper runs one second on, so the work the click posts, delayed posts included,
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
