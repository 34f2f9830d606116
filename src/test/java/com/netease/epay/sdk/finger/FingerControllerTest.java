/*
 * Tests the fingerprint flow with Robolectric's fingerprint manager shadow, which setUp configures
 * with hardware present and one enrolled finger before run.start. route clears earlier results and
 * routes "finger" with a type, an order uuid and the fake server's public key under pk. The first
 * test walks through opening with the password, paying by finger, paying by password instead, and
 * closing from a plain activity. Each step is checked through run.results and the account's
 * fingerprintToken.
 */
package com.netease.epay.sdk.finger;

import static com.netease.epay.sdk.EpayRun.click;
import static com.netease.epay.sdk.EpayRun.typePwd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;
import com.netease.epay.sdk.wallet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerControllerTest {
    private final EpayRun run = new EpayRun();
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void route(int type, String uuid) throws Exception {
        // Clearing first lets each check read its own result at index 0.
        run.results.clear();
        run.route("finger", ControllerJsonBuilder.getFingerJson(type, true, uuid).put("pk", run.server.store.publicKey()));
    }

    /** Lets the sensor recognise the finger once the screen listens to it. */
    private void touchSensor(FingerprintActivity screen) throws InterruptedException {
        // The view lookup comes before the touch, so the screen is up and listening when the
        // sensor reports success.
        EpayRun.view(screen, R.id.tvFinger);
        sensor.authenticationSucceeds();
        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);
    }

    @Test
    public void aRecognisedFingerOpensFingerprintPayAndPaysElseThePasswordDoesAndTheGameClosesIt() throws Exception {
        route(1, null);
        FingerprintActivity open = run.next(FingerprintActivity.class);
        // Type 1 asks for the pay password before the finger; after a successful touch the account
        // holds a fingerprintToken.
        typePwd(run.next(VerifyPwdActivity.class), R.id.et_payshorty_pwd, "123456");
        touchSensor(open);
        assertNotNull(run.account.fingerprintToken);

        // Type 4 pays an order by finger, and each payment uses its own uuid.
        route(4, "order1");
        touchSensor(run.next(FingerprintActivity.class));

        route(4, "order2");
        // tvRightText switches this payment to the password.
        click(run.next(FingerprintActivity.class), R.id.tvRightText);
        typePwd(run.next(VerifyPwdActivity.class), R.id.et_payshorty_pwd, "123456");
        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);

        run.results.clear();
        // Type 2 is routed from a plain Activity and clears the account's token.
        run.route("finger", Robolectric.buildActivity(Activity.class).setup().get(), ControllerJsonBuilder.getFingerJson(2, true, null));
        run.waitForResult();
        assertEquals("000000", run.results.get(0).code);
        assertNull(run.account.fingerprintToken);
    }

    @Test
    public void aScreenLeftWhileTheSensorListensStopsIt() throws Exception {
        // A device token is generated and the account given one, so type 4 can be routed without
        // opening first.
        new FingerPrintHelper(RuntimeEnvironment.getApplication()).generateToken();
        run.account.fingerprintToken = "device1";
        route(4, "order1");
        ActivityController<FingerprintActivity> pay = run.open(FingerprintActivity.class);
        EpayRun.view(pay.get(), R.id.tvFinger);
        // Tearing the screen down must cancel listening: the shadow throws IllegalStateException
        // when a failure is reported and no authentication is pending.
        pay.pause().stop().destroy();
        assertThrows(IllegalStateException.class, sensor::authenticationFails);
    }
}
