/*
 * Each test builds one command service with Robolectric and starts it with the extras its sender
 * would use. It then checks the result on three sides: device policy and user restrictions through
 * the shadows, stored values through SharedPrefManager, and the requests the MockWebServer
 * received. HostDevicePolicyManager records reboot calls and the cleared device owner.
 * HostFirebaseMessaging, in the tests that name it, supplies the push token and records topic
 * calls. Replies are queued before the start because the services post as soon as they run.
 */
package com.quabebex.emisafelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserManager;

import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.services.ForegroundTokenService;
import com.quabebex.emisafelockapp.services.GenericApiService;
import com.quabebex.emisafelockapp.services.PasswordRemovalService;
import com.quabebex.emisafelockapp.services.RebootService;
import com.quabebex.emisafelockapp.services.ResetPasswordForegroundService;
import com.quabebex.emisafelockapp.services.UsbLockService;
import com.quabebex.emisafelockapp.services.UserAppRemoveService;
import com.quabebex.emisafelockapp.services.WallpaperForeService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The device commands, started by the host with their extras, the app device owner. */
@Config(shadows = {HostDevicePolicyManager.class, HostWallpaperManager.class})
public class DeviceCommandsTest extends AppTestCase {
    // A success reply: status "S" and no message.
    private static final String OK = "{\"status\":\"S\"}";
    private UserManager userManager;
    private WallpaperManager wallpaperManager;

    @Before
    public void deviceOwner() {
        // Device ownership makes this app an active admin, which every command checks before
        // acting. Tests of the refusal path remove the admin again.
        shadowOf(dpm).setDeviceOwner(admin);
        userManager = context.getSystemService(UserManager.class);
        wallpaperManager = WallpaperManager.getInstance(context);
        // Granted up front, so the services' storage reads are not refused.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void wallpaperSetBacksUpLocksAndRestoreUndoesIt() throws Exception {
        // A 30×40 bitmap is used so that its size after the restore proves the backup came back
        // rather than some other image.
        Bitmap original = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        wallpaperManager.setBitmap(original);
        // One reply for the set acknowledgement and one for the restore acknowledgement, in that
        // order.
        server.enqueue(reply(OK));
        server.enqueue(reply(OK));

        WallpaperForeService service = Robolectric.buildService(WallpaperForeService.class,
                new Intent().putExtra("WallPaper", true)).create().startCommand(0, 0).get();
        assertEquals(R.mipmap.ic_launcher, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        awaitCalls();
        // The set is acknowledged as WP_S. The service then shows the app's wall_paper drawable,
        // blocks wallpaper changes, and saves the old image to the file whose path the prefs keep
        // under original_wallpaper_path.
        assertEquals("WP_S", acknowledged().get("operationType").getAsString());
        assertTrue(wallpaperManager.hasResourceWallpaper(R.drawable.wall_paper));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER));
        File backup = new File(prefs.getLastWallpaper("original_wallpaper_path"));
        assertTrue(backup.exists());

        // Extra false restores: the saved bitmap returns at 30×40, WP_R is acknowledged and the
        // restriction is lifted.
        Robolectric.buildService(WallpaperForeService.class, new Intent().putExtra("WallPaper", false)).create().startCommand(0, 0);
        awaitCalls();
        assertEquals("WP_R", acknowledged().get("operationType").getAsString());
        Bitmap restored = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(30, restored.getWidth());
        assertEquals(40, restored.getHeight());
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER));
    }

    @Test
    public void wallpaperRestoreWithoutBackupSetsABlankScreenAndLiftsTheLock() throws Exception {
        // The state a set leaves behind, but with no backup path in the prefs.
        wallpaperManager.setResource(R.drawable.wall_paper);
        dpm.addUserRestriction(admin, UserManager.DISALLOW_SET_WALLPAPER);
        // An intent with no WallPaper extra takes the restore path. With nothing to restore, the
        // service sets a blank 720×1280 bitmap, lifts the restriction and sends no
        // acknowledgement.
        Robolectric.buildService(WallpaperForeService.class).create().startCommand(0, 0);
        awaitCalls();
        Bitmap blank = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(720, blank.getWidth());
        assertEquals(1280, blank.getHeight());
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void wallpaperIsLeftAloneWithoutActiveAdmin() throws Exception {
        // Without an active admin the set request changes nothing and posts nothing.
        dpm.removeActiveAdmin(admin);
        Robolectric.buildService(WallpaperForeService.class, new Intent().putExtra("WallPaper", true)).create().startCommand(0, 0);
        awaitCalls();
        assertFalse(wallpaperManager.hasResourceWallpaper(R.drawable.wall_paper));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void usbLockTurnsTheFileTransferRestrictionOnAndOff() {
        // true adds DISALLOW_USB_FILE_TRANSFER and false clears it, each as a separate service
        // start.
        Robolectric.buildService(UsbLockService.class, new Intent().putExtra("UsbLock", true)).create().startCommand(0, 0);
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER));
        Robolectric.buildService(UsbLockService.class, new Intent().putExtra("UsbLock", false)).create().startCommand(0, 0);
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER));
    }

    @Test
    public void rebootAsksTheDeviceAndStopsWithoutAdmin() {
        RebootService service = Robolectric.buildService(RebootService.class).create().startCommand(0, 0).get();
        assertEquals("Rebooting The Device", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // rebootedBy records the admin passed to the reboot call, which with an active admin is
        // this app's component.
        assertEquals(admin, host().rebootedBy);

        dpm.removeActiveAdmin(admin);
        // Cleared first, so the null check below can only pass if the second start made no reboot
        // call.
        host().rebootedBy = null;
        // Without admin the service stops itself before asking for a reboot.
        assertTrue(shadowOf(Robolectric.buildService(RebootService.class).create().startCommand(0, 0).get()).isStoppedBySelf());
        assertNull(host().rebootedBy);
    }

    @Test
    public void passwordResetSavesItsTokenAndReusesItNextTime() {
        // The first reset creates a reset-password token, saves it in device-protected storage and
        // activates it. It then sets the password and stores it in the prefs.
        startPasswordReset("2468");
        String token = tokenPrefs().getString("token", null);
        assertTrue(token != null);
        assertTrue(dpm.isResetPasswordTokenActive(admin));
        assertEquals("2468", shadowOf(dpm).getLastSetPassword());
        assertEquals("2468", prefs.getPassword());

        // The second reset finds the saved token and reuses it rather than making a new one. The
        // new password replaces the old one both on the device and in the prefs.
        startPasswordReset("1357");
        assertEquals(token, tokenPrefs().getString("token", null));
        assertEquals("1357", shadowOf(dpm).getLastSetPassword());
        assertEquals("1357", prefs.getPassword());
    }

    @Test
    public void passwordRemovalClearsThePasswordKeepingOtherKeyguardFlags() {
        startPasswordReset("2468");
        // The secure camera flag set here must still be set after removal.
        dpm.setKeyguardDisabledFeatures(admin, DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA);
        Robolectric.buildService(PasswordRemovalService.class).create().startCommand(0, 0);
        // Removal sets the empty password and quality UNSPECIFIED.
        assertEquals("", shadowOf(dpm).getLastSetPassword());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA, dpm.getKeyguardDisabledFeatures(admin));

        dpm.removeActiveAdmin(admin);
        // Without admin the removal service stops itself.
        assertTrue(shadowOf(Robolectric.buildService(PasswordRemovalService.class).create().startCommand(0, 0).get()).isStoppedBySelf());
    }

    // With the Firebase shadow supplying a token, removal first posts it to /users/token. It then
    // posts /users/remove/1001 with the same token and a UniApp body, and only after that tears
    // down. The teardown drops enrolment and the topic subscription, lifts the restrictions and
    // the uninstall block, sets the FRP status, clears device ownership and starts an RA
    // acknowledgement.
    @Test
    @Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void appRemovalReportsThenTearsDown() throws Exception {
        // The enrolled, subscribed, restricted and uninstall-blocked state that removal must undo.
        prefs.markUserEnrolled(true);
        prefs.setFcmSubscribed(true);
        dpm.addUserRestriction(admin, UserManager.DISALLOW_FACTORY_RESET);
        dpm.addUserRestriction(admin, UserManager.DISALLOW_USB_FILE_TRANSFER);
        dpm.setUninstallBlocked(admin, context.getPackageName(), true);
        Bundle gms = new Bundle();
        // Set so this run's FRP outcome can be compared with the stored-token test, which sets no
        // such bundle and ends with FRP status false.
        gms.putStringArray("factoryResetProtectionAdmin", new String[]{"100000000000000000000"});
        shadowOf(dpm).setApplicationRestrictions("com.google.android.gms", gms);
        // Two replies: one for the token update, then one for the removal report.
        server.enqueue(reply(OK));
        server.enqueue(reply(OK));

        ServiceController<UserAppRemoveService> removal = startRemoval();
        RecordedRequest tokenUpdate = nextRequest();
        assertEquals("/users/token", tokenUpdate.getPath());
        assertEquals(HostFirebaseMessaging.token, body(tokenUpdate).get("token").getAsString());
        RecordedRequest remove = nextRequest();
        assertEquals("/users/remove/1001", remove.getPath());
        JsonObject sent = body(remove);
        assertEquals(HostFirebaseMessaging.token, sent.get("to").getAsString());
        assertEquals("UniApp", sent.getAsJsonObject("data").get("body").getAsString());

        assertEquals("Y", prefs.getUninstallStatus());
        assertFalse(prefs.isUserEnrolled());
        // "UNSUB LAppTopic" is the shadow's record of the topic call. The stored flag then reads
        // false because the unsubscribe succeeded.
        assertTrue(HostFirebaseMessaging.topicCalls.contains("UNSUB LAppTopic"));
        assertFalse(prefs.isFcmSubscribed());
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER));
        assertFalse(dpm.isUninstallBlocked(admin, context.getPackageName()));
        assertTrue(prefs.getFRPStatus());
        assertEquals(context.getPackageName(), host().clearedDeviceOwner);
        // The acknowledgement goes out as a started GenericApiService carrying RA and its text,
        // not as a direct call.
        Intent ack = shadowOf(context).getNextStartedService();
        assertEquals(GenericApiService.class.getName(), ack.getComponent().getClassName());
        assertEquals("RA", ack.getStringExtra("GenFService"));
        assertEquals("Removed Fcm Arrived", ack.getStringExtra("AckSer"));
        // Removal ends by stopping itself.
        assertTrue(shadowOf(removal.get()).isStoppedBySelf());
    }

    // Without the Firebase shadow no new token arrives, so only one request goes out. Removal
    // sends the token saved earlier, and one reply is enough.
    @Test
    public void appRemovalWithoutANewTokenSendsTheStoredOne() throws Exception {
        prefs.saveDeviceToken("stored-token");
        server.enqueue(reply(OK));
        startRemoval();
        // Each poll idles the main looper, so the main-thread steps that lead to the request get
        // to run. The wait ends when the single request has arrived.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return server.getRequestCount() == 1;
        });
        RecordedRequest remove = nextRequest();
        assertEquals("/users/remove/1001", remove.getPath());
        assertEquals("stored-token", body(remove).get("to").getAsString());
        awaitCalls();
        assertEquals("Y", prefs.getUninstallStatus());
        // This test set no FRP bundle, and the FRP status stays false.
        assertFalse(prefs.getFRPStatus());
    }

    @Test
    @Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void appRemovalTearsDownWhenTheBackendIsDown() throws Exception {
        // With the server shut down every call fails to connect, yet removal still marks the
        // uninstall and clears device ownership.
        server.shutdown();
        startRemoval();
        assertEquals("Y", prefs.getUninstallStatus());
        assertEquals(context.getPackageName(), host().clearedDeviceOwner);
    }

    @Test
    @Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void appRemovalGoesOnWhenTheTokenUpdateIsRefused() throws Exception {
        // A 500 on the token update does not stop the removal report that follows.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(reply(OK));
        startRemoval();
        assertEquals("/users/token", nextRequest().getPath());
        assertEquals("/users/remove/1001", nextRequest().getPath());
        assertEquals("Y", prefs.getUninstallStatus());
    }

    @Test
    @Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void appRemovalIsNotBegunWithoutActiveAdmin() {
        server.enqueue(reply(OK));
        server.enqueue(reply(OK));
        // Without admin the service stops before any request, and the uninstall status keeps its
        // "N".
        dpm.removeActiveAdmin(admin);
        assertTrue(shadowOf(startRemoval().get()).isStoppedBySelf());
        assertEquals(0, server.getRequestCount());
        assertEquals("N", prefs.getUninstallStatus());
    }

    @Test
    public void acknowledgementIsPostedThenTheServiceStops() throws Exception {
        server.enqueue(reply(OK));
        // Extras as a USB lock sender would give them. The three posted fields show how the body
        // is built.
        GenericApiService service = Robolectric.buildService(GenericApiService.class,
                new Intent().putExtra("GenFService", "UL").putExtra("AckSer", "Usb Locked")).create().startCommand(0, 0).get();
        JsonObject sent = acknowledged();
        assertEquals(USER_ID, sent.get("userId").getAsString());
        assertEquals("UL", sent.get("operationType").getAsString());
        assertEquals("Usb Locked", sent.get("acknowledgement").getAsString());
        // The service stops in the call's callback, so the stop is checked only after the call has
        // ended.
        awaitCalls();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    @Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void tokenServiceSavesTheFetchedTokenAndStops() {
        ForegroundTokenService service = Robolectric.buildService(ForegroundTokenService.class).create().startCommand(0, 0).get();
        // The token listener runs on the main looper, so idling it delivers the token before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HostFirebaseMessaging.token, prefs.getDeviceToken());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private ServiceController<UserAppRemoveService> startRemoval() {
        // Idles the main looper, waits for all HTTP calls, then idles again. Main-thread work
        // posted both before a call starts and after it ends has then run by the time the caller
        // asserts.
        ServiceController<UserAppRemoveService> removal = Robolectric.buildService(UserAppRemoveService.class).create().startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        awaitCalls();
        shadowOf(Looper.getMainLooper()).idle();
        return removal;
    }

    private void startPasswordReset(String password) {
        Robolectric.buildService(ResetPasswordForegroundService.class, new Intent().putExtra("password", password)).create().startCommand(0, 0);
    }

    private android.content.SharedPreferences tokenPrefs() {
        // The password reset service keeps its token here, in device-protected storage under the
        // password-token file.
        return context.createDeviceProtectedStorageContext().getSharedPreferences("password-token", Context.MODE_PRIVATE);
    }

    private JsonObject acknowledged() throws InterruptedException {
        // Takes the next request and requires it to be an acknowledgement to
        // /users/storeUserResponse before returning its body.
        RecordedRequest request = nextRequest();
        assertEquals("/users/storeUserResponse", request.getPath());
        return body(request);
    }

    private HostDevicePolicyManager host() {
        // The shadow behind dpm, cast so the test can read the fields it records.
        return (HostDevicePolicyManager) Shadow.extract(dpm);
    }
}
