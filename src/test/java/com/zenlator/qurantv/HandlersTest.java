/*
 * Robolectric tests of the app's receivers and its file provider. The expansion-file alarm must
 * start the downloader service, and the install-referrer receiver must record an event only for a
 * referrer that decodes. The provider must serve files from the files folder read-only and refuse
 * names that lead elsewhere. Each test starts from Host.reset's state and an empty list of sent
 * referrer events.
 */
package com.zenlator.qurantv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zenlator.messagelibrary.InstallReferrerReciever;
import com.zenlator.messagelibrary.InstallReferrerSender;
import com.zenlator.utility.PrivateFileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
        // sentEvents is static, so events left from another test would throw off the counts.
        InstallReferrerSender.sentEvents.clear();
    }

    @Test
    public void alarmStartsTheDownloaderWhenTheExpansionFileIsMissing() {
        // The started service is read back from the application's shadow, which records
        // startService calls.
        new OBBAlarmReceiver().onReceive(app, new Intent());
        assertEquals(OBBDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void installReferrerSendsAnEventOnlyWithAReferrer() {
        InstallReferrerReciever receiver = new InstallReferrerReciever();
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER"));
        assertEquals(0, InstallReferrerSender.sentEvents.size());
        // The referrer arrives URL-encoded. The one event it produces holds the strings Referrer,
        // Install and the package name.
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dcpc"));
        assertEquals(1, InstallReferrerSender.sentEvents.size());
        assertArrayEquals(new String[] {"Referrer", "Install", "com.zenlator.qurantv"}, InstallReferrerSender.sentEvents.get(0));
        // a referrer that does not decode sends nothing
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dgoogle%2"));
        assertEquals(1, InstallReferrerSender.sentEvents.size());
    }

    @Test
    public void providerServesAFileReadOnly() throws Exception {
        PrivateFileProvider provider = Robolectric.setupContentProvider(PrivateFileProvider.class, "com.zenlator.qurantv");
        File file = new File(app.getFilesDir(), "shared.txt");
        Files.write(file.toPath(), "hello".getBytes());
        // The file is opened with "rw", yet the descriptor must allow only reading.
        ParcelFileDescriptor fd = provider.openFile(Uri.parse("content://com.zenlator.qurantv/shared.txt"), "rw");
        byte[] read = new byte[5];
        assertEquals(5, new FileInputStream(fd.getFileDescriptor()).read(read));
        assertEquals("hello", new String(read));
        try {
            // The write must fail with IOException, and the file must still hold "hello".
            new FileOutputStream(fd.getFileDescriptor()).write('x');
            fail("written through a read-only file");
        } catch (IOException expected) {
        }
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void providerRefusesNamesOutsideTheFilesFolder() throws Exception {
        PrivateFileProvider provider = Robolectric.setupContentProvider(PrivateFileProvider.class, "com.zenlator.qurantv");
        File files = app.getFilesDir();
        // A sibling of the files folder whose name begins with that folder's name, so a check
        // comparing only path prefixes would accept it.
        String sibling = files.getName() + "x";
        Files.write(new File(files.getParentFile(), sibling).toPath(), "x".getBytes());
        Files.write(new File(files, "b").toPath(), "x".getBytes());
        // An encoded ../ leading to the sibling, a name with a subfolder, and the folder itself
        // must each end in FileNotFoundException.
        for (String name : new String[] {"..%2F" + sibling, "a/b", "."}) {
            try {
                provider.openFile(Uri.parse("content://com.zenlator.qurantv/" + name), "r");
                fail("served " + name);
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
