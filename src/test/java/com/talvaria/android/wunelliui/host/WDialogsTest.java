package com.talvaria.android.wunelliui.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogAutostartDevices;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliui.dialogs.WDialogEditText;
import com.talvaria.android.wunelliui.dialogs.WDialogGooglePlayError;
import com.talvaria.android.wunelliui.dialogs.WDialogIncidentDetected;
import com.talvaria.android.wunelliui.dialogs.WDialogProcessing;
import com.talvaria.android.wunelliui.dialogs.WDialogSnoozeAutostart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WDialogsTest {

    /** A host app's activity, in its own package: it takes every dialog's result */
    public static class Host extends FragmentActivity implements WDialogAlert.IAlertDialogListener,
            WDialogConfirm.IConfirmDialogListener, WDialogEditText.IEditTextDialogListener,
            WDialogIncidentDetected.IIncidentDetectedDialogListener, WDialogAutostartDevices.IDeviceSelectDialogListener {
        final List<String> results = new ArrayList<>();

        public void onAlertDialogClosed(String tag, boolean ok) { results.add(tag + "=" + ok); }
        public void onConfirmDialogClosed(String tag, boolean positive) { results.add(tag + "=" + positive); }
        public void onEditTextDialogClosed(String input, boolean positive) { results.add(input + "=" + positive); }
        public void onIncidentDetectedDialogClosed(String tag, int button) { results.add(tag + "=" + button); }
        public void onDeviceSelectDialogClosed(String address) { results.add("device=" + address); }
    }

    private Host host;

    @Before
    public void setUp() {
        TestHost.setUp();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void alertShowsItsTextsAndOkOrBackTellTheHost() {
        WDialogAlert alert = WDialogAlert.newInstance("alert", "Trip saved", "Your trip was saved.", "Got it", true);
        View view = show(alert);
        assertEquals("Trip saved", text(view, R.id.wdialogalert_title));
        assertEquals("Your trip was saved.", text(view, R.id.wdialogalert_messge));
        assertEquals("Got it", text(view, R.id.wdialogalert_ok));

        WDialogAlert.newInstance("next", "Title", "Message", false);
        closedBy(alert, view.findViewById(R.id.wdialogalert_ok));
        show(WDialogAlert.newInstance("back", "Title", "Message", true));
        pressBack();
        assertEquals(List.of("alert=true", "back=true"), host.results);
    }

    @Test
    public void confirmReturnsItsButtonTheEnteredTextAndBack() {
        WDialogConfirm confirm = WDialogConfirm.newInstance("stop", "Stop trip", "Stop recording now?", "Stop", "Keep");
        View view = show(confirm);
        assertEquals("Stop trip", text(view, R.id.wdialogconfirm_title));
        assertEquals("Stop recording now?", text(view, R.id.wdialogconfirm_message));
        assertEquals("Stop", text(view, R.id.wdialogconfirm_positive));
        assertEquals("Keep", text(view, R.id.wdialogconfirm_negative));
        assertEquals(View.GONE, view.findViewById(R.id.wdialogconfirm_edittext).getVisibility());
        WDialogConfirm.newInstance("next", "T", "M", "OK", "Cancel");
        closedBy(confirm, view.findViewById(R.id.wdialogconfirm_negative));

        WDialogConfirm named = WDialogConfirm.newInstance("name", "Vehicle", "Name it", "OK", "Cancel", true);
        TextView edit = show(named).findViewById(R.id.wdialogconfirm_edittext);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("Fiesta");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertNull(named.getDialog());

        show(WDialogConfirm.newInstance("back", "T", "M", "OK", "Cancel"));
        pressBack();
        show(WDialogConfirm.newInstance("quiet", "T", "M", "OK", "Cancel", null, true));
        pressBack();
        assertEquals(List.of("stop=false", "name|Fiesta=true", "back=false"), host.results);
    }

    @Test
    public void editTextReturnsTheEditedText() {
        WDialogEditText dialog = WDialogEditText.newInstance("Vehicle", "Fiesta", "Save", "Cancel");
        View view = show(dialog);
        TextView edit = view.findViewById(R.id.wdialogedittext_edittext);
        assertEquals("Fiesta", edit.getText().toString());
        assertEquals("Save", text(view, R.id.wdialogedittext_positive));
        assertEquals("Cancel", text(view, R.id.wdialogedittext_negative));
        edit.setText("Focus");
        closedBy(dialog, view.findViewById(R.id.wdialogedittext_positive));

        show(WDialogEditText.newInstance("Vehicle", "Fiesta", "Save", "Cancel"));
        pressBack();
        assertEquals(List.of("Focus=true", "Fiesta=false"), host.results);
    }

    @Test
    public void incidentReturnsItsButtonAndIgnoresBack() {
        WDialogIncidentDetected dialog = WDialogIncidentDetected.newInstance("crash", "Incident", "Are you OK?", false);
        View view = show(dialog);
        assertEquals("Incident", text(view, R.id.wdialogincident_title));
        assertEquals("Are you OK?", text(view, R.id.wdialogincident_message));
        assertEquals(View.GONE, view.findViewById(R.id.wdialogincident_btn_emergency).getVisibility());
        pressBack();
        assertTrue(dialog.getDialog().isShowing());
        closedBy(dialog, view.findViewById(R.id.wdialogincident_btn_callme));

        WDialogIncidentDetected emergency = WDialogIncidentDetected.newInstance("sos", "Incident", "Help?", true);
        View button = show(emergency).findViewById(R.id.wdialogincident_btn_emergency);
        assertEquals(View.VISIBLE, button.getVisibility());
        closedBy(emergency, button);
        assertEquals(List.of("crash=1", "sos=2"), host.results);
    }

    @Test
    public void processingShowsItsMessageAndUpdates() {
        WDialogProcessing dialog = WDialogProcessing.newInstance("Uploading trips");
        assertEquals("Uploading trips", text(show(dialog), R.id.wdialog_processing_message));
        dialog.updateFeedback("Almost done");
        assertEquals("Almost done", text(dialog.getView(), R.id.wdialog_processing_message));
        dialog.dismiss();
        assertEquals("Processing…", text(show(WDialogProcessing.newInstance()), R.id.wdialog_processing_message));
    }

    @Test
    public void snoozeGivesTheTimeAutostartSleepsUntil() {
        long[] snoozeUntil = new long[1];
        int[] ids = {R.id.wdialog_snooze_5minutes, R.id.wdialog_snooze_30minutes, R.id.wdialog_snooze_2hours,
                R.id.wdialog_snooze_4hours, R.id.wdialog_snooze_cancel};
        long[] minutes = {5, 30, 120, 240};
        for (int i = 0; i < ids.length; i++) {
            Dialog dialog = new WDialogSnoozeAutostart(host, until -> snoozeUntil[0] = until);
            dialog.show();
            long before = System.currentTimeMillis();
            dialog.findViewById(ids[i]).performClick();
            long after = System.currentTimeMillis();
            assertFalse(dialog.isShowing());
            if (i < minutes.length) {
                long snooze = Duration.ofMinutes(minutes[i]).toMillis();
                assertTrue(before + snooze <= snoozeUntil[0] && snoozeUntil[0] <= after + snooze);
            } else {
                assertEquals(0L, snoozeUntil[0]);
            }
        }
    }

    @Test
    public void autostartDevicesListsTheBondedDevicesAndReturnsTheChosenOne() {
        BluetoothDevice carKit = device("00:11:22:33:44:55", "Car kit");
        LinkedHashSet<BluetoothDevice> bonded = new LinkedHashSet<>(List.of(carKit, device("66:77:88:99:AA:BB", "Headset")));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        ListView list = show(WDialogAutostartDevices.newInstance()).findViewById(R.id.wdialog_itemselect_listview);
        assertEquals(2, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Car kit", ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(item, 0, 0);

        show(WDialogAutostartDevices.newInstance()).findViewById(R.id.wdialog_itemselect_btn_close).performClick();
        show(WDialogAutostartDevices.newInstance());
        pressBack();
        assertEquals(List.of("device=00:11:22:33:44:55", "device=null", "device=null"), host.results);
    }

    @Test
    public void googlePlayErrorShowsTheGivenDialog() {
        Dialog error = GoogleApiAvailability.getInstance().getErrorDialog(host, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 1);
        WDialogGooglePlayError dialog = new WDialogGooglePlayError();
        dialog.setDialog(error);
        show(dialog);
        assertSame(error, dialog.getDialog());
        assertTrue(error.isShowing());

        host.recreate();
        idle();
    }

    private View show(DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        idle();
        return dialog.getView();
    }

    /** Clicks a button that animates the dialog out, then checks it is gone */
    private void closedBy(DialogFragment dialog, View button) {
        button.performClick();
        idle();
        assertNull(dialog.getDialog());
    }

    private void pressBack() {
        DialogFragment shown = null;
        for (androidx.fragment.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            shown = (DialogFragment) fragment;
        }
        shown.getDialog().onBackPressed();
        idle();
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
