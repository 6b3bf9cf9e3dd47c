package com.garralin.dexter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

/**
 * The invisible activity of a running check: it asks the system and hands the answer back to Dexter.
 */
public class DexterActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Dexter.running(this).onActivityReady(this);
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    Dexter.running(this).onPermissionsResult(permissions, grantResults);
  }
}
