/*
 * Puts the Play services stand-ins on the Robolectric device, before Firebase initialises:
 * FcmTokenService as a Firebase component, GoogleAccountSheet as the credential provider.
 */
package com.tellelin.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.components.ComponentRegistrar;

import org.robolectric.shadows.ShadowServiceManager;

public final class PlayServices {

    private PlayServices() {}

    public static void install(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ServiceInfo discovery = pm.getServiceInfo(
                new ComponentName(context, ComponentDiscoveryService.class), PackageManager.GET_META_DATA);
        discovery.metaData.putString("com.google.firebase.components:" + FcmTokenService.class.getName(),
                ComponentRegistrar.class.getName());
        shadowOf(pm).addOrUpdateService(discovery);

        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        ServiceInfo sheet = new ServiceInfo();
        sheet.packageName = context.getPackageName();
        sheet.name = GoogleAccountSheet.class.getName();
        sheet.metaData = new Bundle();
        sheet.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", sheet.name);
        shadowOf(pm).addOrUpdateService(sheet);
    }
}
