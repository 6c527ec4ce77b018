/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

/**
 * Runs the provisioning and key requests of a DRM session.
 */
public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
