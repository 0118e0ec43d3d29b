package com.dormebex.ocrdemo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the camera permission on behalf of an activity.
 */
public class PermissionsDelegate {
    private static final int REQUEST_CODE = 10;
    private final Activity activity;
    private boolean requested;

    public PermissionsDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user for CAMERA once, unless it is already granted, so a denial is not asked again
     * on each resume.
     */
    public void requestPermissions() {
        if (!requested && !hasPermissions()) {
            requested = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        }
    }
}
