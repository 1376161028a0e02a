// Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.MdidSdkHelper, the China Academy of ICT's
// device id SDK): the certificate check and the id lookup. The ids are name-based UUIDs of this
// device (android id and Build fields) and the app; a device with no manufacturer has no maker id
// service, as on unsupported phones.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

public class MdidSdkHelper {

    /** The package whose certificate passed InitCert. */
    private static volatile String sCertPackage;

    /**
     * True when pem is an X.509 certificate issued to this app (subject CN = package name).
     */
    public static boolean InitCert(Context context, String pem) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            if (!cert.getSubjectX500Principal().getName().contains("CN=" + context.getPackageName())) {
                return false;
            }
            sCertPackage = context.getPackageName();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The stand-in answers at once, so no lookup ever reaches the timeout. */
    public static void setGlobalTimeout(long timeoutMs) {
    }

    /**
     * 1008616 without a valid certificate, 1008611 on a device without a maker id service, else
     * 1008614: the ids come to listener on another thread.
     */
    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, final IIdentifierListener listener) {
        String pkg = context.getPackageName();
        if (!pkg.equals(sCertPackage)) {
            return 1008616;
        }
        if (TextUtils.isEmpty(Build.MANUFACTURER)) {
            return 1008611;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        final IdSupplierImpl supplier = new IdSupplierImpl(true,
                isGetOAID ? id("oaid|" + device) : "",
                isGetVAID ? id("vaid|" + pkg + device) : "",
                isGetAAID ? id("aaid|" + pkg + device) : "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onSupport(supplier);
            }
        }, "msa-oaid").start();
        return 1008614;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
