/*
 * Checks the no-internet dialog on the PIN screen and on the map screen by faking connectivity
 * changes. network sets the active network on the shadow ConnectivityManager, sends the
 * CONNECTIVITY_ACTION broadcast, then runs the looper briefly. loseAndRegainNetwork keeps the
 * connected info, then reports a disconnected Wi-Fi network twice. It expects exactly one new
 * dialog with the no-internet text, then restores the kept info and expects that dialog to be
 * closed.
 */
package ru.galnorio.taxi306.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.galnorio.taxi306.AppRun;
import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.activities.start.PinReceiptActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionChangeReceiverTest extends AppTest {

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
        getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 200 ms of looper time lets the broadcast receiver react before the caller inspects
        // dialogs.
        run.runFor(200);
    }

    /** Loses the network twice (one dialog), then gets it back (the dialog closes). */
    private void loseAndRegainNetwork() {
        // Taken before the loss so that the very same info can be restored at the end.
        NetworkInfo connected = ((ConnectivityManager) getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int shown = ShadowDialog.getShownDialogs().size();
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        network(lost);
        MaterialDialog dialog = dialog();
        assertNotNull(dialog);
        assertEquals(getApplication().getString(R.string.dialog_no_internet),
                dialog.getContentView().getText().toString());
        network(lost);
        // Counted against the dialogs shown before the loss, so the second loss must not open
        // another dialog.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        network(connected);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noInternetDialogOnPinAndMapScreens() {
        // Replaces run with one launched from the entry screen, and closes it before openMap, so
        // no screen of this run stays on the stack.
        run = AppRun.start();
        run.waitFor(PinReceiptActivity.class, 5000);
        loseAndRegainNetwork();
        run.close();
        openMap();
        loseAndRegainNetwork();
    }
}
