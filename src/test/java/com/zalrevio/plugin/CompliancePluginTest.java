/*
 * Checks the checkSignature action and ComplianceUtils.getSignature against the signing data of
 * the app's package, as Robolectric's PackageManager hands it out. With no signature the check
 * answers an error. After a certificate is planted, getSignature yields its fingerprint, and the
 * check answers false because that fingerprint is not the configured one.
 */
package com.zalrevio.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.plugin.compliance.ComplianceUtils;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class CompliancePluginTest {

    @Test
    public void checkSignatureComparesTheSigningCertificateWithTheConfiguredSha1() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        CordovaPlugin plugin = PluginHost.plugin(activity, "CompliancePlugin");

        // The host reports no signature: the check cannot be made and answers an error.
        RecordingCallback callback = PluginHost.exec(plugin, "checkSignature");
        // The answer comes asynchronously, so the test waits up to 5 s for it.
        assertTrue(callback.await(1, 5000));
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
        assertEquals(-1, new JSONObject(callback.lastMessage()).getInt("code"));

        // A signing certificate that is not the configured one: false.
        SigningInfo signingInfo = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[]{new Signature(new byte[]{1, 2, 3})});
        // This mutable package info is what the PackageManager returns later, so setting
        // signingInfo here changes what the plugin reads.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signingInfo = signingInfo;
        // The fingerprint is written as 20 colon-separated upper-case hex byte pairs, computed
        // from the planted three-byte certificate.
        assertEquals("70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF", ComplianceUtils.getSignature(activity));

        callback = PluginHost.exec(plugin, "checkSignature");
        assertTrue(callback.await(1, 5000));
        assertEquals(PluginResult.Status.OK.ordinal(), callback.lastStatus());
        assertEquals("false", callback.lastMessage());
    }
}
