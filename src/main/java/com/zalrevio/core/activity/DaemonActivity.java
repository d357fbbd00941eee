package com.zalrevio.core.activity;

import android.os.Bundle;
import android.util.Log;

import com.zalrevio.core.utils.FileManager;

import org.apache.cordova.CordovaActivity;

import java.io.File;
import java.io.IOException;

/**
 * The launcher: the app's main Cordova host, which lays the www folder out of the assets and loads its start page.
 */
public class DaemonActivity extends CordovaActivity {

    private static final String TAG = "DaemonActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FileManager.installWww(this);
        } catch (IOException e) {
            Log.e(TAG, "www folder not laid out", e);
        }
        loadUrl("file://" + new File(FileManager.getWwwDir(this), launchUrl.substring(launchUrl.lastIndexOf('/') + 1)));
    }
}
