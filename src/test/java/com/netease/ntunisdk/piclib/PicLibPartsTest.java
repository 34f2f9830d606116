/*
 * Tests two parts of the picture picker directly. For PicUnit, a history snapshot taken once must
 * be restored by every revert, not just the first. For MediaPlayerLoader, playback must resume
 * after its surface is destroyed and made again. There the SurfaceHolder is a proxy that records
 * the loader's callbacks, so the test can fire surface events itself, and the shadow player throws
 * on calls made in a wrong state.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.ntunisdk.piclib.loader.MediaPlayerLoader;
import com.netease.ntunisdk.piclib.unit.PaintPathUnit;
import com.netease.ntunisdk.piclib.unit.PicUnit;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The picture picker's parts that its screens do not reach under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class PicLibPartsTest {

    @Test
    public void aSecondRevertRestoresTheSnapshotAgain() {
        PicUnit unit = new PicUnit();
        PaintPathUnit stroke = new PaintPathUnit();
        // A one-stroke history is snapshotted and reverted; a second stroke is then pushed, and
        // the second revert must again leave only the first stroke.
        unit.setDrawHistory(new Stack<>());
        unit.getDrawHistory().push(stroke);
        unit.snapshotHistory();
        unit.revertHistory();
        unit.getDrawHistory().push(new PaintPathUnit());
        unit.revertHistory();
        assertEquals(Collections.singletonList(stroke), unit.getDrawHistory());
    }

    @Test
    public void aVideoPlaysAgainAfterItsSurfaceWasDestroyedAndMadeAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri video = Uri.parse("content://media/external/video/media/1");
        // Gives the shadow player media for this Uri, 3000 ms long, so the loader can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // a call in a wrong state throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
        // Only addCallback (ignoring one already added) and removeCallback are handled; every
        // other call on the holder returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addCallback") && !callbacks.contains(args[0])) {
                        callbacks.add((SurfaceHolder.Callback) args[0]);
                    } else if (method.getName().equals("removeCallback")) {
                        callbacks.remove(args[0]);
                    }
                    return null;
                });
        // Returns the proxy so the loader registers its callbacks where the test can reach them.
        SurfaceView surface = new SurfaceView(context) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        MediaPlayerLoader.OnMediaStateChangedListener listener = new MediaPlayerLoader.OnMediaStateChangedListener() {
            @Override
            public void onMediaStop() {
            }

            @Override
            public void onSurfaceDestroyed() {
            }
        };
        MediaPlayerLoader loader = new MediaPlayerLoader(context);
        loader.setDataSourceAndSurfaceView(video, surface, listener);
        // shown, then the app goes to the background and back, then play is tapped again
        for (String event : new String[]{"created", "destroyed", "created", "play", "created"}) {
            if (event.equals("play")) {
                loader.setDataSourceAndSurfaceView(video, surface, listener);
            }
            // The callbacks are iterated over a copy, so a callback that adds or removes itself
            // during dispatch does not break the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
                if (event.equals("destroyed")) {
                    callback.surfaceDestroyed(holder);
                } else if (event.equals("created")) {
                    callback.surfaceCreated(holder);
                }
            }
            // Runs the main looper after each event so the player work it posts is done before the
            // next event.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(loader.isPlaying());
    }
}
