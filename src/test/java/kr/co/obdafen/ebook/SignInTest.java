package kr.co.obdafen.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import kr.co.obdafen.ebook.common.ServerUrls;
import kr.co.obdafen.ebook.data.Mcm;
import kr.co.obdafen.ebook.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the login screen's sign-in page, followed as a user would, signs in and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInPageLinkOpensMainScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LaunchApp.installDocumentsProvider();
        LaunchApp.announceNetwork(ctx);
        stubs.AndroidKeyStoreStandIn.install();
        // The stand-in server at the app's server address (ServerUrls), for this test only.
        server.EbookServer server = new server.EbookServer(Uri.parse(ServerUrls.INSTANCE.getEbookServer().baseUrl()).getPort(), "", 0);
        try {
            signIn();
        } finally {
            // Stopping in finally frees the server's port even when an assertion in signIn fails.
            server.stop();
        }
    }

    private void signIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling the main looper runs the work LoginActivity posted during setup, so its views
        // exist before the pages are followed.
        shadowOf(Looper.getMainLooper()).idle();

        // followServerPages must report true; the looper is idled again so results posted back to
        // the main thread are handled before the checks.
        assertTrue(LaunchApp.followServerPages(login.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idle();

        // The stored user id is expected to equal the JVM's user.name property.
        assertEquals(System.getProperty("user.name"), Mcm.INSTANCE.getUserInfo().getUserId());
        assertTrue(login.isFinishing());
        Intent next;
        // Started intents are drained one by one until one targets MainActivity; a null means the
        // queue ran out, which the next assertion rejects.
        do next = shadowOf(login).getNextStartedActivity(); while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        // MainActivity is built from that intent, so it receives what the login screen passed.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.nav_view));
    }
}
