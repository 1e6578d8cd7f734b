/*
 * A splash screen that asks for storage or media permissions on start. Once every requested
 * permission is granted, it opens the main activity after three seconds and finishes itself.
 * onCreate registers the launcher before launching it. On Android 13 and later it asks for the
 * three media read permissions, and on older versions for write-storage access. Any denial shows a
 * short Snackbar and leaves the splash screen open.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Map;

public class SplashPage extends AppCompatActivity {
  /**
   * Static, and replaced with a new registration each time onCreate runs.
   */
  public static ActivityResultLauncher<String[]> permissionLauncher;

  private RelativeLayout parentLayout;

  private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  private String[] permissions33 = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};


  private void registerPermissionLauncher() {
    // AndroidX requires this registration before the activity reaches the started state, which is
    // why onCreate calls it before launching.
    permissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(),
        new ActivityResultCallback<Map<String, Boolean>>() {
          @Override
          public void onActivityResult(Map<String, Boolean> results) {
            // Any false value counts as a denial; an empty result map counts as granted.
            boolean granted = true;
            for (Map.Entry<String, Boolean> result : results.entrySet())
              if (!result.getValue()) granted = false;

            if (!granted)
              Snackbar.make(parentLayout, getResources().getString(R.string.give_permission), Snackbar.LENGTH_SHORT).show();
            else {
              openMainAfterDelay();
            }
          }
        }
    );
  }

  private void openMainActivity() {
    Intent i = new Intent(SplashPage.this, MainActivity.class);
    startActivity(i);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    parentLayout = findViewById(R.id.parentL);
    // Register the launcher that receives the permission results
    registerPermissionLauncher();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      permissionLauncher.launch(permissions33);
    else
      permissionLauncher.launch(permissions);
  }

  public void openMainAfterDelay() {

    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        // Skips navigation if the splash activity was destroyed during the 3000 ms wait.
        if (SplashPage.this.isDestroyed()) return;
        openMainActivity();
      }

    }, 3000);

  }
}
