/*
 * Each constant pairs a manifest permission with the request code that PermissionHelper sends with
 * the prompt and checks the answer against.
 */
package com.tallazo.wantedposterforonepiece;

import android.Manifest;

/**
 * The permissions the app asks for, each with its request code for the system prompt.
 */
public enum PermissionType {
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);

    final String permission;
    final int requestCode;

    PermissionType(String permission, int requestCode) {
        this.permission = permission;
        this.requestCode = requestCode;
    }
}
