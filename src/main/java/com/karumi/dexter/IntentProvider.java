/*
 * Builds an explicit Intent that targets the given class from the given context.
 */
package com.karumi.dexter;

import android.content.Context;
import android.content.Intent;

class IntentProvider {

  IntentProvider() {}

  public Intent get(Context context, Class<?> clazz) {
    Intent intent = new Intent(context, clazz);
    return intent;
  }
}
