/*
 * Drives MainActivity through Robolectric as a user would: it clicks views, menu items and dialog
 * buttons, then checks views, preferences, started intents, dialogs, files and the in-memory
 * database. Each test builds its own activity through launch. Idling the main looper runs posted
 * work, started intents wait in a queue to be read instead of being run, and permission answers
 * are passed in by hand. setUp empties MainActivity's static permission-helper list, so no helper
 * left by an earlier test takes a later test's answer.
 */
package com.tallazo.wantedposterforonepiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These two are the store links for the app's package, expected as the data of started view
     * intents. The first is for a store app, the second for the web page.
     */
    private static final String MARKET = "market://details?id=com.tallazo.wantedposterforonepiece";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.tallazo.wantedposterforonepiece";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.mPermissionHelpers.clear();
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible. Idling
        // the main looper then runs posted work such as layout passes, so sizes and launch dialogs
        // exist before the asserts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static AlertDialog latestDialog() {
        // This is null when no dialog has been shown since the last reset. Several tests rely on
        // that null to mean "no prompt".
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        // The title is looked up by appcompat's alertTitle id, so this works only for support
        // AlertDialogs.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets anything the button posted run before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStartedData(Activity activity) {
        // Each call takes the next intent off the queue, so two calls see two different starts. If
        // nothing was started, this throws a NullPointerException on getData.
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    /** A 40x20 red picture, as a gallery or camera would give it. */
    private static void writePicture(File file) throws Exception {
        // A width twice the height lets tests tell whether an added photo was turned a quarter
        // turn.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Only a browser answers the store's web page; starting anything else throws ActivityNotFoundException. */
    private static void removeStoreApp(Activity activity) {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // Only the web view intent is then registered, so a market link fails and the web one
        // succeeds.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), new ResolveInfo());
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile returns no bitmap and only fills in size and type,
        // which is all the asserts need.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static void openPhotoDialogAndTap(MainActivity activity, int button) {
        activity.chooseImg.performClick();
        // The gallery and camera buttons are looked up by id inside the photo dialog.
        latestDialog().findViewById(button).performClick();
    }

    private static DraggableBitmap pickFromGallery(MainActivity activity) throws Exception {
        openPhotoDialogAndTap(activity, R.id.goGallery);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // 291 is the pick type that ImageChooserManager starts the system picker with.
        assertEquals(291, request.requestCode);
        File picked = new File(activity.getCacheDir(), "picked.png");
        writePicture(picked);
        // The returned data is a file Uri of the picture just written, and the chooser copies it
        // into a file of its own before reporting it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The overlay is checked straight after receiveResult, with no idling, so the photo is
        // added synchronously inside the result handling.
        assertEquals(1, activity.bg_image.overlays.size());
        return activity.bg_image.overlays.get(0);
    }

    @Test
    public void launchSizesPosterCountsLaunchAndRecordsDevice() {
        MainActivity activity = launch();
        // 470 px screen less action bar 56, smart banner 50 and status bar 24; width 2/3 of that.
        assertEquals(340, activity.poster.getHeight());
        // The width is two thirds of the height, truncated: 340 * 2 / 3 is 226.67, so 226.
        assertEquals(226, activity.poster.getWidth());
        // getCreatedFromResId tells which drawable resource the poster image was built from.
        assertEquals(R.drawable.poster, shadowOf(activity.bg_poster.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.chooseImg.getVisibility());
        assertEquals(View.VISIBLE, activity.chooseTheme.getVisibility());
        // A first launch raises the counter from 0 to 1.
        assertEquals(1, prefs().getInt("viewCount", 0));
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device is recorded under DEVICE_ID, then its Android id, with the value "id". It is
        // read back from the in-memory database tree.
        assertEquals("id", FirebaseDatabase.getInstance().getReference()
                .child("DEVICE_ID").child(id).getValue());
        // A first launch shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptOnThirdLaunchReviewOpensStoreAndStopsIt() {
        // A stored 2 becomes 3 at this launch, and the prompt shows. Together with the next test,
        // a count of 4 shows nothing while 3 and 6 prompt.
        prefs().edit().putInt("viewCount", 2).commit();
        MainActivity activity = launch();
        AlertDialog dialog = latestDialog();
        assertEquals("Thank you !!", title(dialog));
        // In this dialog the negative button is Review.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MARKET, nextStartedData(activity));
        assertTrue(prefs().getBoolean("rate_status", false));
        // With no store app to answer, Review opens the web page instead.
        prefs().edit().putInt("viewCount", 5).putBoolean("rate_status", false).commit();
        activity = launch();
        // This is called after launch because it needs the activity. It still takes effect,
        // because the Review click happens later.
        removeStoreApp(activity);
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(WEB, nextStartedData(activity));
        assertTrue(prefs().getBoolean("rate_status", false));
    }

    @Test
    public void ratePromptLaterKeepsAskingUntilRated() {
        prefs().edit().putInt("viewCount", 3).commit();
        launch();
        // A stored 3 becomes 4, and no prompt shows.
        assertNull(ShadowDialog.getLatestDialog());
        prefs().edit().putInt("viewCount", 5).commit();
        launch();
        AlertDialog dialog = latestDialog();
        // The neutral button is Later: it closes the prompt and leaves rate_status false, so a
        // later launch asks again.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(prefs().getBoolean("rate_status", false));
        // Resetting forgets the dialog from the previous launch, so the null check below is about
        // the third launch only.
        ShadowDialog.reset();
        // 8 becomes 9, which would otherwise be a prompting count, but rate_status true holds the
        // prompt back.
        prefs().edit().putInt("viewCount", 8).putBoolean("rate_status", true).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void themeThumbnailSetsBackgroundAndLayout() throws Exception {
        MainActivity activity = launch();
        activity.chooseTheme.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Choose Theme", title(dialog));
        ImageView second = dialog.findViewById(R.id.poster1);
        // Glide loads the thumbnail off the main thread. The loop idles the looper and waits 20 ms
        // at a time, up to 500 times (about 10 s), until the drawable arrives.
        for (int i = 0; i < 500 && second.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("Glide loaded the thumbnail", second.getDrawable());
        // poster1 is the second thumbnail, and picking it sets the poster2 drawable.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.poster2, shadowOf(activity.bg_poster.getDrawable()).getCreatedFromResId());
        // Integer arithmetic: a width of 200 gives 12 * 200 / 20 = 120.
        assertEquals(12 * activity.width / 20, activity.bg_image.getLayoutParams().width);
        // The name text turns opaque black with this theme.
        assertEquals(0xFF000000, activity.txtName.getCurrentTextColor());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nameOkSetsTextAndCancelLeavesIt() {
        MainActivity activity = launch();
        activity.txtName.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Input name !", title(dialog));
        EditText input = dialog.findViewById(R.id.edtSomeText);
        // The field opens holding the default "NAME".
        assertEquals("NAME", input.getText().toString());
        input.setText("LUFFY");
        // In the input dialogs, the negative button is the one that applies the text.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("LUFFY", activity.txtName.getText().toString());
        // The test keeps using the first dialog and its field after reopening, so it expects the
        // same dialog object to be shown again.
        activity.txtName.performClick();
        input.setText("ZORO");
        // The positive button closes the dialog without applying, so LUFFY stays.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("LUFFY", activity.txtName.getText().toString());
    }

    @Test
    public void bountyIsCutToFourteenCharacters() {
        MainActivity activity = launch();
        activity.txtPrice.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Input number of bounties!", title(dialog));
        EditText input = dialog.findViewById(R.id.edtSomeText);
        // Nineteen digits are typed, and only the first fourteen are kept.
        input.setText("1234567890123456789");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("12345678901234", activity.txtPrice.getText().toString());
    }

    @Test
    public void galleryPhotoIsCopiedAndAddedUnrotated() throws Exception {
        // The permission is granted before launch, so the photo dialog opens at once without a
        // prompt.
        grantStorage();
        MainActivity activity = launch();
        DraggableBitmap overlay = pickFromGallery(activity);
        // The added photo is scaled to the height of bg_image.
        assertEquals(activity.bg_image.getHeight(), overlay.bitmap.getHeight());
        // The 40x20 picture keeps twice its height as width, so it was not turned.
        assertEquals(2 * overlay.bitmap.getHeight(), overlay.bitmap.getWidth());
    }

    @Test
    public void cameraPhotoIsAddedRotated() throws Exception {
        grantStorage();
        MainActivity activity = launch();
        openPhotoDialogAndTap(activity, R.id.goCamera);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // 294 is the capture type of ImageChooserManager.
        assertEquals(294, request.requestCode);
        // The test plays the camera: it writes the picture itself to the file named in
        // EXTRA_OUTPUT.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        // A capture result needs no data; the chooser uses the file it named when starting the
        // camera.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The camera's 40x20 picture is shrunk to 75% on each side once it has been written.
        BitmapFactory.Options options = decodeBounds(output.getPath());
        // The file on disk is now 30 wide, not 40, so the shrunk picture was written back to it.
        assertEquals(30, options.outWidth);
        Bitmap added = activity.bg_image.overlays.get(0).bitmap;
        // The height is now twice the width, so the 40x20 picture was turned a quarter turn before
        // it was added.
        assertEquals(2 * added.getWidth(), added.getHeight());
    }

    @Test
    public void dragMovesThePhoto() throws Exception {
        grantStorage();
        MainActivity activity = launch();
        DraggableBitmap overlay = pickFromGallery(activity);
        long t = SystemClock.uptimeMillis();
        // The photo sits at the origin, so (5, 5) hits it. The move to (25, 15) shifts it by (20,
        // 10), and the up at the same point moves nothing.
        activity.bg_image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.bg_image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 25, 15, 0));
        activity.bg_image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 25, 15, 0));
        assertEquals(20f, overlay.x, 0f);
        assertEquals(10f, overlay.y, 0f);
    }

    @Test
    public void saveWritesJpegUnderTypedNameAndOpenViewsIt() {
        grantStorage();
        MainActivity activity = launch();
        // clickMenuItem goes through the activity's menu handling, as a tap on Save would.
        shadowOf(activity).clickMenuItem(R.id.save);
        AlertDialog nameDialog = latestDialog();
        assertEquals("File name", title(nameDialog));
        ((EditText) nameDialog.findViewById(R.id.edtSomeText)).setText("luffy");
        // The negative button saves under the typed name.
        click(nameDialog, DialogInterface.BUTTON_NEGATIVE);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                SaveToStorageUtil.FOLDER + "/luffy.jpg");
        BitmapFactory.Options options = decodeBounds(saved.getPath());
        assertEquals("image/jpeg", options.outMimeType);
        // The JPEG is as wide as the poster view, so the saved image is the poster at its
        // on-screen size.
        assertEquals(activity.poster.getWidth(), options.outWidth);
        // Robolectric's media scanner shadow records each path handed to scanFile.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals(View.VISIBLE, activity.chooseImg.getVisibility());
        AlertDialog success = latestDialog();
        assertEquals("Save successful!", title(success));
        click(success, DialogInterface.BUTTON_NEGATIVE);
        // The success dialog's negative button opens the saved file in a viewer, using the file's
        // own Uri.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
    }

    @Test
    public void blankFileNameSavesUnderDefaultName() {
        grantStorage();
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.save);
        AlertDialog nameDialog = latestDialog();
        ((EditText) nameDialog.findViewById(R.id.edtSomeText)).setText("   ");
        click(nameDialog, DialogInterface.BUTTON_NEGATIVE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                SaveToStorageUtil.FOLDER);
        String[] files = folder.list();
        // Exactly one file shows that only this save wrote to the folder.
        assertEquals(1, files.length);
        assertTrue(files[0].startsWith(SaveToStorageUtil.DEFAULT_NAME) && files[0].endsWith(".jpg"));
    }

    @Test
    public void shareWaitsForPermissionSavesFirstThenOpensChooser() {
        MainActivity activity = launch();
        // No permission is granted yet, so Share first asks for storage.
        shadowOf(activity).clickMenuItem(R.id.share);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The permission is granted in the shadow before the answer is passed in, so checks made
        // after the answer see it granted.
        grantStorage();
        // Robolectric does not answer permission prompts, so the test hands the result to the
        // activity itself, with the code the activity asked with.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Poster", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file carries the default name prefix and is not empty, so Share saves the
        // poster first, under the default name.
        assertTrue(new File(stream.getPath()).getName().startsWith(SaveToStorageUtil.DEFAULT_NAME));
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void backOffersReviewMoreAppsAndQuit() {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals("Could you please give a review ? Thanks you !!!", title(dialog));
        // In the back dialog the negative button is Review and the neutral button is the
        // publisher's other apps.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MARKET, nextStartedData(activity));
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        // More apps opens a store search by publisher.
        assertEquals("market://search?q=pub:Example Studio", nextStartedData(activity));
        // With no store app to answer, the review falls back to the web page.
        removeStoreApp(activity);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(WEB, nextStartedData(activity));
        // The positive button quits, which finishes the activity.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionRunsNothingThenGrantRunsOnce() {
        MainActivity activity = launch();
        // Without the permission, the click asks for it and shows no dialog yet.
        activity.chooseImg.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial runs nothing, so still no dialog shows.
        activity.onRequestPermissionsResult(code, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());
        // A second click asks again with a new helper.
        activity.chooseImg.performClick();
        activity.onRequestPermissionsResult(code, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        // Exactly one dialog shown means the grant ran the action once, and the helper that got
        // the earlier denial did not run it too.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.goGallery));
    }
}
