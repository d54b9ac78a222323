/*
 * Robolectric test of the PIN confirmation screen. A wrong PIN shows a toast, leaves the PIN not
 * marked as OK and keeps the screen open. Refuse goes back to asking for a PIN, and the PIN the
 * server issued is then accepted and leads to EntryActivity. typePin waits for the confirm button,
 * types the PIN and clicks.
 */
package ru.galnorio.taxi306.activities.start;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.galnorio.taxi306.AppRun;
import ru.galnorio.taxi306.AppTest;
import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.utils.StateHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

public class PinConfirmationActivityTest extends AppTest {

    private PinConfirmationActivity typePin(String pin) {
        PinConfirmationActivity screen = run.waitFor(PinConfirmationActivity.class, 5000);
        // Waits up to 3 s for the confirm button to become enabled; the result is not asserted.
        run.runUntil(() -> screen.findViewById(R.id.button).isEnabled(), 3000);
        ((EditText) screen.findViewById(R.id.pin_EditText)).setText(pin);
        click(screen, R.id.button);
        return screen;
    }

    @Test
    public void wrongPinRefuseThenRightPin() throws Exception {
        run = AppRun.start();
        PinReceiptActivityTest.askPin(run, "9001234567");
        // "12" is not the PIN the server issued for this phone.
        PinConfirmationActivity screen = typePin("12");
        assertEquals(getApplication().getString(R.string.pin_confirmation__wrong_pin_code),
                ShadowToast.getTextOfLatestToast());
        assertFalse(StateHandler.isPinOk(getApplication()));
        assertSame(screen, run.top());

        // Refuse goes back to the phone screen, where the same phone asks for a PIN again.
        click(screen, R.id.refuse_Button);
        PinReceiptActivityTest.askPin(run, "9001234567");
        run.waitFor(PinConfirmationActivity.class, 5000);
        // Read after the second request, so it is whatever the server now holds for this phone.
        typePin(PinReceiptActivityTest.issuedPin("9001234567"));
        assertTrue(StateHandler.isPinOk(getApplication()));
        run.waitFor(EntryActivity.class, 3000);
    }
}
