/*
 * Drives the profile screen and the change-password screen against the server's store. Each test
 * signs a user in, fills and submits a screen, and then checks the store, the saved user files,
 * the account rows, toasts and broadcasts. The camera test registers an activity that answers
 * image capture and points external storage at a temp directory. It then writes the photo where
 * the capture intent asked, so the profile reads it back as if a camera had saved it.
 */
package fensatec.myxteam.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import fensatec.myxteam.activities.MH01_Loading_Activity;
import fensatec.myxteam.activities.MH15_User_Detail_Activity;
import fensatec.myxteam.activities.MH16_Change_Password_Activity;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.server.ApiServer;
import stubs.server.Store;

public class ProfileTest extends AccountCase {

    /**
     * Built without an intent, so the profile shows the user that is saved on the device.
     */
    private static MH15_User_Detail_Activity profile() {
        return Robolectric.buildActivity(MH15_User_Detail_Activity.class).setup().get();
    }

    /**
     * Fills the current, new and repeated password fields in that order and taps OK. It returns
     * the screen so callers can check what followed.
     */
    private static MH16_Change_Password_Activity changePassword(String current, String fresh, String again) {
        MH16_Change_Password_Activity screen = Robolectric.buildActivity(MH16_Change_Password_Activity.class).setup().get();
        type(screen, R.id.edit1, current);
        type(screen, R.id.edit2, fresh);
        type(screen, R.id.edit3, again);
        screen.findViewById(R.id.imgOK).performClick();
        return screen;
    }

    @Test
    public void editedProfileIsSavedAndTheMeTabIsTold() throws Exception {
        UserModel user = signIn("Ann", "ann@example.com", "secret");
        MH15_User_Detail_Activity profile = profile();
        type(profile, R.id.edit2, "Ann Lee");
        type(profile, R.id.edit3, "07/05/1990");
        type(profile, R.id.edit4, app().getString(R.string.woman));
        type(profile, R.id.edit5, "0912345678");
        profile.findViewById(R.id.imgOK).performClick();
        // Saving happens asynchronously, so the test waits for the new name to appear in the saved
        // user file.
        waitFor(() -> "Ann Lee".equals(MyUtils.getUserModelFromFile(app()).getUserName()));
        Store.User stored = ApiServer.store.users.get(user.getUserId());
        assertEquals("Ann Lee", stored.UserName);
        // The entry "07/05/1990" is read as day, month, year, so day 07 and month 05 become the
        // stored date "1990-05-07T00:00:00".
        assertEquals("1990-05-07T00:00:00", stored.Birthday);
        // Gender is sent as the localized label itself.
        assertEquals(app().getString(R.string.woman), stored.Gender);
        assertEquals("0912345678", stored.Mobile);
        // This broadcast is what tells the Me tab to refresh the name and avatar.
        assertTrue(sent("ACTION_CHANGE_AVATAR_AND_NAME"));
    }

    @Test
    public void anEmptyNameIsNotSaved() throws Exception {
        UserModel user = signIn("Ann", "ann@example.com", "secret");
        MH15_User_Detail_Activity profile = profile();
        type(profile, R.id.edit2, "");
        profile.findViewById(R.id.imgOK).performClick();
        // Lets any posted work run, so a save that wrongly went ahead would show in the store.
        settle();
        assertEquals(app().getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());
        // The stored name is still the one from sign-in, so the empty name never reached the
        // server.
        assertEquals("Ann", ApiServer.store.users.get(user.getUserId()).UserName);
    }

    @Test
    public void photoFromTheCameraBecomesTheAvatar() throws Exception {
        UserModel user = signIn("Ann", "ann@example.com", "secret");
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers an activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category, so
        // the profile's capture intent resolves to a handler.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Makes the parent of the Pictures directory the external storage root, so the file
        // written below matches the output URI.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        MH15_User_Detail_Activity profile = profile();
        profile.findViewById(R.id.imgAvatar).performClick();
        // The positive button of the photo-source dialog picks the camera.
        notice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path starts with "/external_files/". replaceFirst drops that prefix,
        // which leaves the path relative to the storage root, where the photo bytes are then
        // written.
        Files.write(new File(pictures.getParentFile(), output.getPath().replaceFirst("/external_files/", "")).toPath(), photo.toByteArray());
        // The result carries no data, so the screen must read the photo from the output URI it
        // gave the camera.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        Store.User stored = ApiServer.store.users.get(user.getUserId());
        waitFor(() -> sent("ACTION_CHANGE_AVATAR_AND_NAME"));
        // The avatar URL is BASE + "blob/" + key. Stripping that prefix leaves the key, which is
        // expected to start with "avatar/".
        String blob = stored.Avatar.substring((ApiServer.BASE + "blob/").length());
        assertTrue(blob.startsWith("avatar/"));
        // The uploaded blob must hold exactly the JPEG bytes that were written for the camera.
        assertArrayEquals(photo.toByteArray(), ApiServer.store.blobs.get(blob).Bytes);
        assertEquals(stored.Avatar, MyUtils.getUserModelFromFile(app()).getAvatar());
    }

    @Test
    public void changedPasswordIsStoredEverywhereAndTheAppRestarts() throws Exception {
        UserModel user = signIn("Ann", "ann@example.com", "secret");
        changePassword("secret", "n3w-pass", "n3w-pass");
        // A successful change restarts the app through the loading screen.
        started(MH01_Loading_Activity.class);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("n3w-pass", ApiServer.store.users.get(user.getUserId()).Password);
        assertEquals("n3w-pass", MyUtils.getUserModelSecurity_FromFile(app()).getPassword());
        // The first account row holds the email, the new password and the name, in that order.
        assertArrayEquals(new String[]{"ann@example.com", "n3w-pass", "Ann"}, accountRows().get(0));
        assertTrue(sent(MH25_Main_Activity.ACTION_FINISH));
        assertTrue(sent(MH15_User_Detail_Activity.ACTION_FINISH));
        // A default of -1 tells a missing key apart from the LAST_LOGIN reset to 0, which makes
        // the next launch sign in again.
        assertEquals(0, new TinyDB(app()).getLong("LAST_LOGIN", -1));
    }

    @Test
    public void changePasswordNeedsTheCurrentPasswordAndTheSameNewOneTwice() throws Exception {
        UserModel user = signIn("Ann", "ann@example.com", "secret");
        // With a wrong current password the new passwords are never compared, because the
        // current-password check reports first.
        changePassword("wrong", "n3w-pass", "n3w-pass");
        assertEquals(app().getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        changePassword("secret", "n3w-pass", "other");
        assertEquals(app().getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        // Lets any queued request reach the server before checking that the password is unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("secret", ApiServer.store.users.get(user.getUserId()).Password);
        // Neither failed attempt may restart the app.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
