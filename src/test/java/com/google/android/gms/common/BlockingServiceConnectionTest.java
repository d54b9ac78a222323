/*
 * Checks that a BlockingServiceConnection keeps every binder it receives, in arrival order, and
 * that a disconnect removes none of them. It reads the private binderQueue field by reflection
 * from the same package, so renaming that field breaks the test.
 */
package com.google.android.gms.common;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import ru.galnorio.taxi306.AppTest;

import static org.junit.Assert.assertEquals;

public class BlockingServiceConnectionTest extends AppTest {

    @Test
    public void connectedBindersQueueInOrderAndStayAfterDisconnect() throws Exception {
        BlockingServiceConnection connection = new BlockingServiceConnection();
        // Any component name works here, because the connection is never bound to a real service.
        ComponentName name = new ComponentName("a", "a.B");
        IBinder first = new Binder(), second = new Binder();
        connection.onServiceConnected(name, first);
        connection.onServiceConnected(name, second);
        connection.onServiceDisconnected(name);
        // getDeclaredField throws NoSuchFieldException if the field is renamed.
        Field queue = BlockingServiceConnection.class.getDeclaredField("binderQueue");
        queue.setAccessible(true);
        // Copying into an ArrayList lets equals compare contents with the expected list, whatever
        // the queue's own class is.
        assertEquals(Arrays.asList(first, second), new ArrayList<>((Collection<?>) queue.get(connection)));
    }
}
