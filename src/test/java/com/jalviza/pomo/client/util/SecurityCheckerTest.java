/*
 * Checks the device and package checks of SecurityChecker, DeviceUtil root detection and
 * CryptoUtil hex output. Each check either shows an error dialog or shows none. takeDialogMessage
 * reads the latest dialog's text and then clears it, so every assert sees only what the preceding
 * call showed. Build fingerprint, tags, installed packages, installer, signatures and lock-screen
 * state are set through Robolectric shadows before each check.
 */
package com.jalviza.pomo.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurityCheckerTest {

    // A self-signed test certificate and its SHA-1 fingerprint (from openssl)
    static final String CERTIFICATE = "MIIBdTCCARugAwIBAgIUOghTU77X4B/gzs511u41v52OlvwwCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwEdGVzdDAgFw0yNjEyMTUyMTA3MzhaGA8yMTI2MTEyMTIxMDczOFowDzENMAsGA1UEAwwEdGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABElEKM7jL12PICkXvLqS+jLQ91XfZ7gBZyQfrH5nFOMvy1bS1H+tdfGif7+JkKVxtl1glErpdpdm3iksDFrCC56jUzBRMB0GA1UdDgQWBBTX8sXU9fKBB4OqcKhQzE7L8vE3qjAfBgNVHSMEGDAWgBTX8sXU9fKBB4OqcKhQzE7L8vE3qjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIAsZYWk2F3aAja68gIdSLgtA2gOLLpVhPM0RswCeEsxmAiEA30Pt6h2GhdIkuSbSfYqDzFKvqhrW2+f0K5R6q1gcgYE=";
    /**
     * Upper-case hex of the certificate's fingerprint; it is passed below in lower case, so the
     * accepted list is expected to match regardless of case.
     */
    private static final String FINGERPRINT = "A37A9DAA988C742D6DBE9831E916EC29A2FCE0AF";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The message of the dialog shown since the last call, or null; dismissing it. */
    private String takeDialogMessage() {
        // Idling first lets a dialog posted to the main looper appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog and resetting ShadowDialog keeps it from being counted again by
        // the next call.
        ShadowDialog.reset();
        return message;
    }

    @Test
    public void debuggableBuildIsBlockedOnlyWhenRequired() {
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // With false as the second argument, a debuggable flag alone is expected to show no
        // dialog.
        SecurityChecker.checkDebuggableFlagTampering(activity, false);
        assertNull(takeDialogMessage());
        SecurityChecker.checkDebuggableFlagTampering(activity, true);
        assertEquals(activity.getString(R.string.security_error_debuggable_flag_tampering), takeDialogMessage());
        // Besides the dialog, the blocking path is expected to finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emulatorIsBlockedAndTheResultIsKeptForFifteenSeconds() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11");
        SecurityChecker.checkForRootedDeviceOrEmulator(activity, true);
        assertEquals(activity.getString(R.string.security_error_root_or_emulator_detected), takeDialogMessage());
        // The fingerprint no longer looks like an emulator, yet the dialog is expected again
        // because the previous result is kept for fifteen seconds.
        ShadowBuild.setFingerprint("robolectric");
        SecurityChecker.checkForRootedDeviceOrEmulator(activity, true);
        assertTrue(takeDialogMessage() != null);
    }

    @Test
    public void deviceUtilDetectsRoot() {
        assertFalse(DeviceUtil.isRooted(activity));
        // A test-keys entry in the build tags is expected to count as root on its own.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(DeviceUtil.isRooted(activity));
        ShadowBuild.setTags("release-keys");
        PackageInfo magisk = new PackageInfo();
        // After the tags are set back, only an installed package with this name makes the device
        // count as rooted.
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(activity.getPackageManager()).installPackage(magisk);
        assertTrue(DeviceUtil.isRooted(activity));
    }

    @Test
    public void untrustedInstallationSourceIsBlocked() {
        // No installer has been recorded yet, and this list is expected to let the app pass.
        SecurityChecker.checkPackageInstallationSource(activity, "com.android.vending,none");
        assertNull(takeDialogMessage());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.other.store");
        // An empty list is expected to disable the check even though the installer is now a store
        // outside any list.
        SecurityChecker.checkPackageInstallationSource(activity, "");
        assertNull(takeDialogMessage());
        // The recorded installer is not in this list, so the untrusted-source dialog is expected.
        SecurityChecker.checkPackageInstallationSource(activity, "COM.ANDROID.VENDING");
        assertEquals(activity.getString(R.string.security_error_untrusted_installation_source), takeDialogMessage());
    }

    @Test
    public void signingCertificateMustBeAccepted() {
        // The package signature is built from the test certificate bytes, so its fingerprint is
        // the constant above.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature(Base64.getDecoder().decode(CERTIFICATE))};
        // The fingerprint is accepted when it appears anywhere in the comma-separated list, here
        // after an entry that does not match.
        SecurityChecker.checkPackageSigningCertificate(activity, "0000," + FINGERPRINT.toLowerCase());
        assertNull(takeDialogMessage());
        SecurityChecker.checkPackageSigningCertificate(activity, "0000");
        assertEquals(activity.getString(R.string.security_error_signing_cert_not_accepted), takeDialogMessage());
    }

    @Test
    public void insecureLockScreenOffersTheSecuritySettings() {
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(true);
        SecurityChecker.checkSecureLockScreen(activity);
        // A secure lock screen is expected to show no dialog at all, which is why the shadow is
        // checked directly.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(keyguard).setIsDeviceSecure(false);
        SecurityChecker.checkSecureLockScreen(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is expected to open the system security settings, which appears as
        // the next started activity after the looper is idled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void hexAndHashesAreUppercaseTwoDigitsPerByte() throws Exception {
        assertEquals("", CryptoUtil.bytesToHex(new byte[0]));
        // Each byte gives two upper-case hex digits, negative bytes included: -1 gives FF and 0
        // gives 00.
        assertEquals("3AFF000F", CryptoUtil.bytesToHex(new byte[] {0x3A, -1, 0, 0x0F}));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
                CryptoUtil.getHashAsHex("abc".getBytes("UTF-8"), "SHA-256"));
    }
}
