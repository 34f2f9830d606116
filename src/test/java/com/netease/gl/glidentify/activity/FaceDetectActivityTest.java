/*
 * Drives the face-check flow against a local IdentifyServer over TLS: consent, camera frames, the
 * upload loop and the verdict, plus closing mid-check, a refused upload and a forbidden init.
 * setUp points the SDK's HTTP host at the server and trusts it through the default socket factory.
 * It also grants camera and audio permissions and registers a front camera before init. Results
 * don't pass between activities by themselves here, so each test builds the next activity from the
 * intent the previous one started and returns results with receiveResult. run advances the paused
 * main-looper clock while giving background threads real time.
 */
package com.netease.gl.glidentify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import servers.IdentifyServer;
import servers.Tls;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {
    private IdentifyServer server;
    private Activity game;
    private final AtomicReference<String> verdict = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // the light check's animations run with the clock, frame by frame
        ShadowChoreographer.setPaused(true);
        // Port 0 lets the server take any free port; url() reports the one it got.
        server = new IdentifyServer(0, "jf-key");
        // Process-wide: every later HttpsURLConnection in the test JVM uses the test TLS context.
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls.context().getSocketFactory());
        HttpConstant.setHost(server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Registered at index 0, so the shadow knows exactly one camera, facing front.
        ShadowCamera.addCameraInfo(0, front);
        GLIdentifySdk.init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts identification from the game activity with the given token, records the callback's
     * outcome in verdict and returns the intent the SDK started for result.
     */
    private Intent startIdentify(String token) {
        IdentifyData data = new IdentifyData.Builder().setToken(token).setTimestamp(1700000000L).setAppKey("g108")
                .setAccount("player").setBusinessType(BusinessType.LOGIN).setSource(Source.UNI_SDK).build();
        GLIdentifySdk.startIdentify(game, data, new GLIdentifyProfile.IdentifyResultExtCallBack() {
            @Override
            public void onResult(int ret, boolean pass, String info) {
                verdict.set(ret + " " + pass + " " + info);
            }
        }, 7);
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    /** Runs the main looper for ms of clock time, giving the background threads real time too. */
    private static void run(long ms) throws InterruptedException {
        // idleFor only moves the simulated clock on the main thread, so the short real sleep lets
        // server and worker threads make progress between rounds.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void consentLeadsThroughTheFaceCheckToTheVerdict() throws Exception {
        // Confirming in the consent dialog is what starts FaceDetectActivity for result.
        IdentifySdkEntryActivity entry = Robolectric.buildActivity(IdentifySdkEntryActivity.class, startIdentify("tok")).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent faceIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(FaceDetectActivity.class.getName(), faceIntent.getComponent().getClassName());

        FaceDetectActivity face = Robolectric.buildActivity(FaceDetectActivity.class, faceIntent).setup().get();
        // The camera view keeps its Camera in a private field; frames are fed through that
        // camera's shadow.
        Camera camera = ReflectionHelpers.getField(face.findViewById(R.id.camera), "camera");
        // 320 * 240 * 3 / 2 = 115200 bytes, the size of one 320 by 240 frame in NV21, the default
        // preview format of android.hardware.Camera.
        byte[] lit = new byte[320 * 240 * 3 / 2];
        Arrays.fill(lit, (byte) 0x80);
        ShadowActivity.IntentForResult upload = null;
        // At most 400 rounds of one frame plus 100 ms of clock, that is 40 simulated seconds,
        // until the face screen starts the upload screen.
        for (int i = 0; i < 400 && upload == null; i++) {
            shadowOf(camera).invokePreviewCallback(lit);
            run(100);
            upload = shadowOf(face).getNextStartedActivityForResult();
        }
        assertNotNull("no upload", upload);

        LoopUploadActivity loop = Robolectric.buildActivity(LoopUploadActivity.class, upload.intent).setup().get();
        // The upload screen talks to the server on its own; up to 400 rounds of 100 ms are allowed
        // for it to finish.
        for (int i = 0; i < 400 && !loop.isFinishing(); i++) {
            run(100);
        }
        // Results travel back innermost first: upload to face, then face to entry, which turns
        // them into the callback.
        shadowOf(face).receiveResult(upload.intent, shadowOf(loop).getResultCode(), shadowOf(loop).getResultIntent());
        assertTrue(face.isFinishing());
        shadowOf(entry).receiveResult(faceIntent, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        // The server's verdict arrives as ret 0, pass true and info "verified".
        assertEquals("0 true verified", verdict.get());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
    }

    @Test
    public void closingTheScreenDuringAColourFadeEndsTheLightCheck() throws Exception {
        // Built straight from the SDK's intent, so it gets the same extras without going through
        // the entry screen and consent.
        ActivityController<FaceDetectActivity> face = Robolectric.buildActivity(FaceDetectActivity.class, startIdentify("tok")).setup();
        Camera camera = ReflectionHelpers.getField(face.get().findViewById(R.id.camera), "camera");
        byte[] lit = new byte[320 * 240 * 3 / 2];
        Arrays.fill(lit, (byte) 0x80);
        ValueAnimator fade = null;
        // A frame every 50 ms until the background animator exists and runs; the field is read
        // anew each round.
        for (int i = 0; i < 400 && (fade == null || !fade.isRunning()); i++) {
            shadowOf(camera).invokePreviewCallback(lit);
            run(50);
            fade = ReflectionHelpers.getField(face.get(), "mBgAnimator");
        }
        assertTrue("no fade", fade.isRunning());
        // Kept so that any dialog opened after the screen closes would show up as a different
        // latest dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        face.pause().stop().destroy();
        // Five simulated seconds after destroy give the fade, and whatever follows it, time to
        // run.
        for (int i = 0; i < 50; i++) {
            run(100);
        }
        assertSame("a dialog over the closed screen", shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedUploadOffersARetryOrEndsWithTheServersCode() throws Exception {
        startIdentify("tok");
        // A one-byte file is enough to give the upload screen an existing video path.
        File video = File.createTempFile("video", ".nv21");
        Files.write(video.toPath(), new byte[]{1});
        // The session is one the server does not know; its refusal carries the message and the
        // code checked below.
        LoopUploadActivity.launchForResult(game, "no-session", video.getPath(), "{}", null, -1, null, null, null, 100);
        LoopUploadActivity loop = Robolectric.buildActivity(LoopUploadActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult retry = null;
        // Waits until the upload screen gives up and starts the retry screen.
        for (int i = 0; i < 400 && retry == null; i++) {
            run(100);
            retry = shadowOf(loop).getNextStartedActivityForResult();
        }
        VerifyAccountRetryActivity screen = Robolectric.buildActivity(VerifyAccountRetryActivity.class, retry.intent).setup().get();
        assertEquals("no such session", ((TextView) screen.findViewById(R.id.tv_message)).getText().toString());
        // Quitting the retry screen makes the upload screen finish and report the server's code,
        // 401, under RET.
        screen.findViewById(R.id.tv_quit).performClick();
        shadowOf(loop).receiveResult(retry.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(loop.isFinishing());
        assertEquals(401, shadowOf(loop).getResultIntent().getIntExtra(IdentifySdkEntryActivity.RET, 0));
    }

    @Test
    public void aForbiddenInitShowsTheForbiddenDialog() throws Exception {
        // Marks the token "banned" as forbidden, so the server refuses the flow for it.
        server.forbid("banned");
        FaceDetectActivity face = Robolectric.buildActivity(FaceDetectActivity.class, startIdentify("banned")).setup().get();
        Dialog dialog = null;
        // Waits for a latest dialog that has a tv_left button, passing over any earlier dialog
        // without one.
        for (int i = 0; i < 400 && (dialog == null || dialog.findViewById(R.id.tv_left) == null); i++) {
            run(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals("无法验证", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The left button of the forbidden dialog closes the face screen.
        dialog.findViewById(R.id.tv_left).performClick();
        assertTrue(face.isFinishing());
    }
}
