package com.ralbetec.jalnoren.android.audio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Service intents by action: Android starts a service only from an explicit intent.
 */
public final class ServiceIntents {

    private ServiceIntents() {
    }

    /** The intent aimed at the app's service that takes its action (unchanged when none does). */
    public static Intent resolve(Context context, Intent implicit) {
        Intent explicit = new Intent(implicit);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicit, 0);
        if (!services.isEmpty()) {
            explicit.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        }
        return explicit;
    }
}
