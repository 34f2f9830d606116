/*
 * Drives the picture picker from end to end under Robolectric. A request sent through
 * SdkMgr.ntExtendFunc makes the SDK start PicLibActivity for a result. Each test builds that
 * activity from the captured intent, works its grid, preview and dialogs by clicking views, then
 * hands the result back through sdkOnActivityResult and reads the JSON reply from Replies.
 * FakeMediaStore supplies the media the picker lists, and waitFor pumps the main looper while
 * background loads finish. Other tests call saveAlbum directly or load thumbnails through
 * ImageLoader.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.piclib.PicLibActivity;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.BitmapCache;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkPicEditTest {
    /**
     * Host activity that sends every request; its queue of activities started for a result is
     * where request() finds the picker intent.
     */
    private Activity game;
    private Replies replies;
    private SdkMgr mgr;
    /**
     * Installed anew before each test; tests add media to it before starting the picker, so that
     * the first listing already holds them.
     */
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        replies = new Replies();
        mgr = SdkMgr.init(game, new JSONObject(), replies, SdkPicEdit.class);
        store = FakeMediaStore.install();
        // FileProvider keeps the folders of an authority's first app for good: each test's app has its own
        Field folders = FileProvider.class.getDeclaredField("sCache");
        // get(null) below works because the field is static; setAccessible lets reflection read it
        // even though it is not public.
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // Gives the data directory 100000 blocks, all free and available, so StatFs queries on it
        // during the test report space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /** Lets Glide's loads end within their test, before its media store goes. */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private static void grant(String... permissions) {
        // Grants at the application level, so this has to run before the picker starts and checks
        // its permissions; the denial test grants nothing, so the picker asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Gives up after 500 rounds. Each round moves the main looper's clock 20 ms so posted UI work
     * runs, then sleeps 10 ms of real time so background threads can move on: at most about 10 s
     * of looper time and 5 s of sleep before the AssertionError.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Sends the request, starts the picker that the SDK asked for and returns its result request. */
    private ShadowActivity.IntentForResult request(String json) {
        mgr.ntExtendFunc(json);
        // Removes the intent from the queue and returns null if the SDK started nothing, so each
        // started request can be taken only once.
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private PicLibActivity start(ShadowActivity.IntentForResult started) {
        // setup() runs create, start and resume, so the picker's permission check and first media
        // load begin here.
        return Robolectric.buildActivity(PicLibActivity.class, started.intent).setup().get();
    }

    /** Hands the picker's result to the SDK, through a parcel as between two activities. */
    private JSONObject reply(ShadowActivity.IntentForResult started, PicLibActivity picker) throws Exception {
        Intent data = shadowOf(picker).getResultIntent();
        // A null result intent is passed on unchanged; only a real intent is sent through the
        // parcel round trip.
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            data.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            data = Intent.CREATOR.createFromParcel(parcel);
            // The unparceled extras hold MediaInfoEntity objects, so they need this class loader
            // to be read back.
            data.setExtrasClassLoader(MediaInfoEntity.class.getClassLoader());
        }
        // Sends the request code the SDK started the picker with, and the picker's own result
        // code; replies.next() then takes the reply this produced.
        mgr.sdkOnActivityResult(started.requestCode, shadowOf(picker).getResultCode(), data);
        return replies.next();
    }

    private static RecyclerView grid(PicLibActivity picker) throws Exception {
        // Waits until the grid exists and has bound position 2, so the first three items that
        // every caller clicks or counts are laid out.
        waitFor(() -> picker.findViewById(R.id.rv_us_pic_lib_show_media) != null && ((RecyclerView) picker
                .findViewById(R.id.rv_us_pic_lib_show_media)).findViewHolderForAdapterPosition(2) != null);
        return picker.findViewById(R.id.rv_us_pic_lib_show_media);
    }

    private static void click(RecyclerView grid, int position, int id) {
        // Needs a bound view holder at that position, which is why callers get the grid through
        // grid() first.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void openAlbumGivesTwoPicksInOrderWithTheLargeImageScaled() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store.addImage("Camera", "LOOP2.GIF", 200, 150);  // no gif without supportGif
        store.addImage("Camera", "small.png", 200, 150);
        store.addImage("Camera", "big.JPG", 2000, 1500);
        Uri clip = store.addVideo("Movies", "clip.mp4");
        // Asks for at most 3 picks at quality 3; only the large JPG is expected to come back
        // rescaled.
        ShadowActivity.IntentForResult started = request("{\"methodId\":\"openAlbum\",\"maxNum\":3,\"quality\":3}");
        PicLibActivity picker = start(started);
        RecyclerView grid = grid(picker);
        assertEquals(3, grid.getAdapter().getItemCount());  // newest first: clip, big, small

        // Selects big (position 1) before clip (position 0), so the reply's index fields follow
        // click order: big gets 1 and clip gets 2.
        click(grid, 1, R.id.fl_us_pic_lib_item_select);
        click(grid, 0, R.id.fl_us_pic_lib_item_select);
        picker.findViewById(R.id.bt_us_pic_lib_show_send).performClick();
        // Sending works off the main thread, so the test waits for finish() before it reads the
        // result intent.
        waitFor(picker::isFinishing);

        JSONObject reply = reply(started, picker);
        assertEquals(1, reply.getInt("result"));
        assertEquals(1, reply.getInt("imageNum"));
        assertEquals(1, reply.getInt("videoNum"));
        JSONArray data = reply.getJSONArray("data");
        JSONObject big = data.getJSONObject(0);
        assertEquals(1, big.getInt("index"));
        assertEquals("image", big.getString("type"));
        // The rescaled image is a new file in the external cache, so its uri comes from the
        // FileProvider and not from the media store.
        assertTrue(big.getString("uri").startsWith("content://com.netease.g108.piclib.OtherWayFileProvider/"));
        String path = big.getString("path");
        assertTrue(path, path.startsWith(picker.getExternalCacheDir().getPath()) && path.endsWith(".JPG"));
        // Reads only the header: 2000 x 1500 scaled to fit a width of 640 gives a factor of 0.32,
        // and 1500 x 0.32 = 480.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(640, bounds.outWidth);  // into twice the 320 x 470 screen
        assertEquals(480, bounds.outHeight);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the rescaled copy is stored as JPEG to
        // match its extension.
        assertEquals("JPEG content for a .JPG name", (byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        JSONObject video = data.getJSONObject(1);
        assertEquals(2, video.getInt("index"));
        // The video is expected back complete under its own media store uri, without being copied.
        assertTrue(video.getBoolean("complete"));
        assertEquals("video", video.getString("type"));
        assertEquals(clip.toString(), video.getString("uri"));
    }

    @Test
    public void previewPagesAndTogglesTheSelection() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Added in this order, the grid shows c.png at 0, b.mp4 at 1 and a.png at 2, newest first.
        store.addImage("Camera", "a.png", 200, 150);
        store.addVideo("Movies", "b.mp4");
        store.addImage("Camera", "c.png", 100, 100);
        PicLibActivity picker = start(request("{\"methodId\":\"openAlbum\"}"));
        RecyclerView grid = grid(picker);
        // Tapping the item itself, not its select box, opens the preview at that position.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();  // b.mp4
        waitFor(() -> picker.findViewById(R.id.vp_us_pic_lib_preview_pager) != null);
        ViewPager2 pager = picker.findViewById(R.id.vp_us_pic_lib_preview_pager);
        TextView badge = picker.findViewById(R.id.tv_us_pic_lib_preview_pager_selected_index);
        TextView send = picker.findViewById(R.id.bt_us_pic_lib_preview_send);
        assertEquals(1, pager.getCurrentItem());
        // An empty badge means the current page is not selected.
        assertEquals("", badge.getText().toString());

        picker.findViewById(R.id.fl_us_pic_lib_preview_pager_selected).performClick();
        // The badge numbers selections in the order they are made: b.mp4 first, then a.png as 2.
        assertEquals("1", badge.getText().toString());
        pager.setCurrentItem(2, false);  // a.png
        assertEquals("", badge.getText().toString());
        picker.findViewById(R.id.fl_us_pic_lib_preview_pager_selected).performClick();
        assertEquals("2", badge.getText().toString());
        assertEquals("Finish(2)", send.getText().toString());
        // The preview strip lists only the selected items, two at this point.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.rv_us_pic_lib_preview_list)).getAdapter().getItemCount());
        pager.setCurrentItem(1, false);
        // Taking b.mp4 out renumbers a.png from 2 to 1, and the Finish count drops with it.
        picker.findViewById(R.id.fl_us_pic_lib_preview_pager_selected).performClick();  // b.mp4 out
        assertEquals("", badge.getText().toString());
        pager.setCurrentItem(2, false);
        assertEquals("1", badge.getText().toString());
        assertEquals("Finish(1)", send.getText().toString());

        picker.findViewById(R.id.ll_us_pic_lib_preview_back).performClick();
        waitFor(() -> grid.isShown());
        TextView gridBadge = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_us_pic_lib_item_index);
        // After going back, a.png at grid position 2 shows the same renumbered 1, because the grid
        // and the preview share one selection.
        assertEquals("1", gridBadge.getText().toString());
    }

    @Test
    public void otherAddsAFileFromAnotherAppWithItsThumbnailButNoGif() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            store.addImage("Camera", name, 100, 100);
        }
        ShadowActivity.IntentForResult started = request("{\"methodId\":\"openAlbum\"}");
        PicLibActivity picker = start(started);
        RecyclerView grid = grid(picker);
        picker.findViewById(R.id.tv_us_pic_lib_show_other).performClick();
        Intent other = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The "other" button asks another app for a file through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, other.getAction());

        // Delivers the result as the other app would; the GIF is refused with a toast because the
        // request did not ask for GIF support.
        shadowOf(picker).receiveResult(other, Activity.RESULT_OK, new Intent().setData(store.addImage("Download", "WAVE2.GIF", 40, 30)));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This type of file is not supported", ShadowToast.getTextOfLatestToast());
        shadowOf(picker).receiveResult(other, Activity.RESULT_OK, new Intent().setData(store.addImage("Download", "wave.png", 40, 30)));
        // Waits until the added file is listed first, making 4 items, and its thumbnail drawable
        // has been set.
        waitFor(() -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_us_pic_lib_item_thumb)).getDrawable() != null);
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        ImageView thumb = item.findViewById(R.id.iv_us_pic_lib_item_thumb);
        assertEquals(thumb.getWidth(), ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());  // not the 48 px error
        // A file added from another app is selected at once with index 1.
        assertEquals("1", ((TextView) item.findViewById(R.id.tv_us_pic_lib_item_index)).getText().toString());
        picker.findViewById(R.id.bt_us_pic_lib_show_send).performClick();
        waitFor(picker::isFinishing);
        String uri = reply(started, picker).getJSONArray("data").getJSONObject(0).getString("uri");
        // The picked file is copied into a temp file, and the reply uri points at that copy.
        assertTrue(uri, uri.contains("/pic_edit_other_temp_"));
    }

    @Test
    public void deniedStoragePermissionEndsWithCodeMinusOne() throws Exception {
        // No permissions are granted, so the picker asks for storage permissions as it starts.
        ShadowActivity.IntentForResult started = request("{\"methodId\":\"openAlbum\"}");
        PicLibActivity picker = start(started);
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        // Answers both asked permissions with a denial by calling the picker's callback directly.
        picker.onRequestPermissionsResult(PicLibActivity.REQUEST_STORAGE, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(picker.isFinishing());
        assertEquals(-1, shadowOf(picker).getResultIntent().getIntExtra("code", 0));
        // The picker finishes with code -1 in its result, and the SDK turns that into result 2.
        assertEquals(2, reply(started, picker).getInt("result"));
    }

    @Test
    public void openCameraTakesAPhotoToThePreviewAndFinish() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Declares a camera and registers one handler for both capture actions, so the picker
        // finds a camera app; the next test leaves these out.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera.app";
            camera.activityInfo.name = "camera.app.Capture";
            shadowOf(pm).addResolveInfoForIntent(new Intent(action), camera);
        }
        ShadowActivity.IntentForResult started = request("{\"methodId\":\"openCamera\"}");
        PicLibActivity picker = start(started);
        // Picking the image choice in the camera dialog is expected to start ACTION_IMAGE_CAPTURE.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_us_pic_lib_choose_image).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The picker names the output uri itself; the test plays the camera app by writing image
        // bytes into it.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(picker.getCacheDir(), "shot.jpg");
        FakeMediaStore.writeImage(shot, 300, 200);
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // Returns no data intent, so the picker has to take the photo from the output uri it gave
        // out.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(() -> picker.findViewById(R.id.tv_us_pic_lib_preview_pager_selected_index) != null);
        // The new photo opens in the preview already selected as 1.
        assertEquals("1", ((TextView) picker.findViewById(R.id.tv_us_pic_lib_preview_pager_selected_index)).getText().toString());
        picker.findViewById(R.id.bt_us_pic_lib_preview_send).performClick();
        waitFor(picker::isFinishing);

        JSONObject photo = reply(started, picker).getJSONArray("data").getJSONObject(0);
        assertEquals(output.toString(), photo.getString("uri"));
        assertEquals("image", photo.getString("type"));
        assertTrue(photo.getString("path").contains("/Pictures/NtUniImage/IMG_"));
    }

    @Test
    public void openCameraWithoutACameraAppFinishesWithAToast() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No camera feature or capture handler is registered here, so the picker is expected to
        // finish at once.
        ShadowActivity.IntentForResult started = request("{\"methodId\":\"openCamera\"}");
        PicLibActivity picker = start(started);

        assertTrue(picker.isFinishing());
        assertEquals("No camera app is available", ShadowToast.getTextOfLatestToast());
        // A picker closed this way answers result 0, not the 2 of a denied permission.
        assertEquals(0, reply(started, picker).getInt("result"));
    }

    @Test
    public void saveAlbumCopiesIntoTheMediaStoreOrRepliesWithItsError() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(game.getFilesDir(), "poster.png");
        FakeMediaStore.writeImage(image, 120, 90);

        // replies.ask answers synchronously, so the copy is already in the media store when the
        // reply is read.
        JSONObject saved = replies.ask("{\"methodId\":\"saveAlbum\",\"type\":\"image\",\"path\":\"" + image + "\"}");
        assertEquals(1, saved.getInt("result"));
        JSONObject item = saved.getJSONArray("data").getJSONObject(0);
        assertEquals(0, item.getInt("code"));
        assertTrue(item.getString("uri").startsWith("content://media/external/images/media/"));
        File copy = new File(item.getString("path"));
        // Rebuilds the last three path parts to show the copy landed in Pictures/NtUniImage under
        // its original name.
        assertEquals("Pictures/NtUniImage/poster.png", copy.getParentFile().getParentFile().getName() + "/"
                + copy.getParentFile().getName() + "/" + copy.getName());
        assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath())));

        JSONObject missing = replies.ask("{\"methodId\":\"saveAlbum\",\"type\":\"image\",\"path\":\"/no/such.png\"}");
        // On failure, data is a single object rather than an array: code 5 for a missing file,
        // with result 2 for the whole request.
        assertEquals(5, missing.getJSONObject("data").getInt("code"));
        assertEquals(2, missing.getInt("result"));
        JSONObject badType = replies.ask("{\"methodId\":\"saveAlbum\",\"type\":\"doc\",\"path\":\"" + image + "\"}");
        // An unknown type is expected to answer code 99.
        assertEquals(99, badType.getJSONObject("data").getInt("code"));
    }

    @Test
    public void twoSavesAtOnceGetAReplyEach() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Set<String> asked = new HashSet<>();
        // Both requests are sent while the lock is held, so neither can reply before the block
        // ends, and their replies may come in either order; sets compare them for that reason.
        synchronized (store) {  // the first save waits in the media store until the second is asked
            for (String name : new String[]{"a.png", "b.png"}) {
                File image = new File(game.getFilesDir(), name);
                FakeMediaStore.writeImage(image, 20, 20);
                asked.add(image.getPath());
                mgr.ntExtendFunc("{\"methodId\":\"saveAlbum\",\"type\":\"image\",\"path\":\"" + image + "\"}");
            }
        }
        Set<String> answered = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            JSONObject reply = replies.next();
            // Each reply echoes its request's path at the top level, and the media store copy
            // keeps the same file name.
            answered.add(reply.getString("path"));
            String copy = reply.getJSONArray("data").getJSONObject(0).getString("path");
            assertEquals(new File(reply.getString("path")).getName(), new File(copy).getName());
        }
        assertEquals(asked, answered);
    }

    @Test
    public void aViewGivenAVideoAfterAnImageKeepsTheVideoFrame() throws Exception {
        MediaInfoEntity image = new MediaInfoEntity();
        image.uri = store.addImage("Camera", "a.png", 200, 150);
        image.mediaType = ConstantLegacy.MediaType.SINGLE_FRAME_IMAGE;
        MediaInfoEntity video = new MediaInfoEntity();
        video.uri = Uri.parse("content://media/external/video/media/99");
        video.mediaType = ConstantLegacy.MediaType.VIDEO;
        Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Stores the video frame under uri plus MICRO, so the video load finds it in the cache
        // without decoding anything.
        BitmapCache.getBitmapCache(game).addBitmap(video.uri + ImageLoader.SizeType.MICRO.toString(), frame);
        TagImageView recycled = new TagImageView(game);
        TagImageView other = new TagImageView(game);  // the same image: shown once the first request is done
        recycled.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
        other.setLayoutParams(new ViewGroup.LayoutParams(50, 50));

        // recycled gets the image and then the video, like a recycled grid cell; the image result
        // that arrives late must not replace the video frame.
        ImageLoader.getLoader().loadBitmap(recycled, image, ImageLoader.SizeType.MICRO, false);
        ImageLoader.getLoader().loadBitmap(other, image, ImageLoader.SizeType.MICRO, false);
        ImageLoader.getLoader().loadBitmap(recycled, video, ImageLoader.SizeType.MICRO, false);
        // other shows the image only once that request is done, so by then any late overwrite of
        // recycled would already have happened.
        waitFor(() -> other.getDrawable() != null);
        assertSame(frame, ((BitmapDrawable) recycled.getDrawable()).getBitmap());
    }
}
