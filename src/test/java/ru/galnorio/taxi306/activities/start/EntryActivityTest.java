/*
 * With nothing signed up, the app opens on EntryActivity and moves on to the phone screen,
 * PinReceiptActivity, within 3 s.
 */
package ru.galnorio.taxi306.activities.start;

import org.junit.Test;

import ru.galnorio.taxi306.AppRun;
import ru.galnorio.taxi306.AppTest;

import static org.junit.Assert.assertTrue;

public class EntryActivityTest extends AppTest {

    @Test
    public void freshInstallOpensPinScreen() {
        run = AppRun.start();
        assertTrue(run.top() instanceof EntryActivity);
        run.waitFor(PinReceiptActivity.class, 3000);
    }
}
