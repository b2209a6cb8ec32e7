/*
 * Wraps one service instance. The constructor is package-private, so only the service package can
 * create it, and getService returns that same instance.
 */
package com.weldefen.tinnitus.service;

import android.os.Binder;

/**
 * Handed to the activities that bind SoundPlayerService, so they can call the service directly.
 */
public class SoundPlayerBinder extends Binder {

    private final SoundPlayerService service;

    SoundPlayerBinder(SoundPlayerService service) {
        this.service = service;
    }

    public SoundPlayerService getService() {
        return service;
    }
}
