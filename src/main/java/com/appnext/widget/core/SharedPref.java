/*
 * Process-wide wrapper around one private SharedPreferences file. Getters return the supplied
 * default and setters do nothing if the instance was built with a null context. Each setter writes
 * synchronously with commit. The first getInstance call fixes the context, so later calls ignore
 * their argument.
 */
package com.appnext.widget.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPref {

  private static SharedPref mInstance = null;
  private final static String LIB_SHARED_PREFERENCES = "smart_shared_preferences";

  private SharedPreferences sp;

  /**
   * A null context leaves sp null, and because the instance is cached that state lasts for the
   * process.
   */
  private SharedPref(Context context) {
    if (context != null) {
      sp = context.getSharedPreferences(LIB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }
  }

  public static SharedPref getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new SharedPref(context);
    }
    return mInstance;
  }

  /**
   * Synchronously removes every key in this file, including the aid and the weather-task timestamp
   * read elsewhere.
   */
  public void clear() {
    sp.edit().clear().commit();
  }

  public String getString(String key, String def) {
    if (sp != null) {
      return sp.getString(key, def);
    } else {
      return def;
    }
  }

  public long getLong(String key, long def) {
    if (sp != null) {
      return sp.getLong(key, def);
    } else {
      return def;
    }
  }

  public int getInt(String key, int def) {
    if (sp != null) {
      return sp.getInt(key, def);
    } else {
      return def;
    }
  }


  public boolean getBoolean(String key, boolean def) {
    if (sp != null) {
      return sp.getBoolean(key, def);
    } else {
      return def;
    }
  }

  public void putLong(String key, long value) {
    if (sp != null) {
      sp.edit().putLong(key, value).commit();
    }
  }

  public void putInt(String key, int value) {
    if (sp != null) {
      sp.edit().putInt(key, value).commit();
    }
  }

  public void putBoolean(String key, boolean value) {
    if (sp != null) {
      sp.edit().putBoolean(key, value).commit();
    }
  }

  public void putString(String key, String value) {
     if (sp != null) {
      sp.edit().putString(key, value).commit();
    }
  }

  public Set<String> getStringSet(String key, Set<String> def){
    if (sp != null) {
      return sp.getStringSet(key, def);
    } else {
      return def;
    }
  }

  /**
   * The remove and the put share one edit and one commit, so the stored set is replaced in a
   * single write.
   */
  public void putStringSet(String key, Set<String> value){
    if (sp != null) {
      sp.edit().remove(key).putStringSet(key, value).commit();
    }
  }
}
