package io.drarino.tokui.activities;

import static io.drarino.tokui.AppHarness.find;
import static io.drarino.tokui.AppHarness.root;
import static io.drarino.tokui.AppHarness.settleUntil;
import static io.drarino.tokui.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.views.DeviceBrowserCardView;
import io.drarino.tokui.views.StartupView;
import standin.cloud.CloudState;
import standin.cloud.StandInCloud;

/**
 * The session rules the signed-in jobs rest on (DrarinoClient's token refresh and MainActivity's
 * handling of it), when the app opens again on the session an earlier run stored: an access
 * token the API refuses (401) is renewed with the refresh token and the renewed tokens are kept;
 * a refresh token the cloud refuses ends the session and the app returns to the gate.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    private static final String USER_ID = "user-demo";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCloud cloud;

    @Before
    public void setUp() throws IOException {
        cloud = AppHarness.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void anExpiredAccessTokenIsRenewedAndKeptAndTheDevicesShow() {
        CloudState.Grant grant = cloud.state().issueGrant(USER_ID);
        grant.expiresAt = 0;
        storeSession(grant);

        View root = root(AppHarness.launch());

        assertTrue(settleUntil(() -> texts(root).contains("Bedroom AC"), 10000));
        String accessToken = AppPreferences.getBearerToken(app);
        assertNotEquals(grant.accessToken, accessToken);
        CloudState.Grant renewed = cloud.state().grantByAccessToken(accessToken);
        assertEquals(USER_ID, renewed.userId);
        assertEquals(renewed.refreshToken, AppPreferences.getRefreshToken(app));
    }

    @Test
    public void aRefreshTokenTheCloudRefusesEndsTheSessionAtTheGate() {
        CloudState.Grant grant = cloud.state().issueGrant(USER_ID);
        cloud.state().revokeGrant(grant);
        storeSession(grant);

        View root = root(AppHarness.launch());

        assertTrue(settleUntil(() -> find(root, StartupView.class) != null, 10000));
        assertNull(find(root, DeviceBrowserCardView.class));
        assertEquals("", AppPreferences.getBearerToken(app));
        assertEquals("", AppPreferences.getRefreshToken(app));
        assertNull(DrarinoClient.getToken());
    }

    /** The session an earlier run of the app stored for the seeded user, with this grant's tokens. */
    private void storeSession(CloudState.Grant grant) {
        AppPreferences.setAccountId(app, "account-home");
        AppPreferences.setUserId(app, USER_ID);
        AppPreferences.setBearerToken(app, grant.accessToken);
        AppPreferences.setRefreshToken(app, grant.refreshToken);
        AppPreferences.setAccountName(app, StandInCloud.SEEDED_EMAIL);
    }
}
