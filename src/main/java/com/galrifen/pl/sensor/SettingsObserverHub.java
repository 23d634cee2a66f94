/*
 * Maps a key, the setting URI's string, to a ContentObserver and to a listener. Each observer
 * looks its listener up in the shared map whenever the system notifies it, so replacing or
 * removing a map entry takes effect without re-registering. The handler is created on the
 * constructing thread, which therefore needs a Looper.
 */
package com.galrifen.pl.sensor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.HashMap;

public class SettingsObserverHub {
  public ContentResolver resolver;
  public Context context;
  public Handler handler = new Handler();

  public SettingsObserverHub(Context context) {
    this.context = context;
    resolver = context.getContentResolver();
  }

  public HashMap<String, SettingObserver> observers = new HashMap<>();
  public HashMap<String, SettingChangeListener> listeners = new HashMap<>();

  public interface SettingChangeListener {
    boolean allowSelfNotifications();

    void onSettingChanged(boolean selfChange, Uri uri);

    void onChange(boolean selfChange);
  }

  public class SettingObserver extends ContentObserver {
    public String key;

    public SettingObserver(String key, Handler handler) {
      super(handler);
      this.key = key;
    }

    @Override
    public boolean deliverSelfNotifications() {
      SettingChangeListener listener = listeners.get(key);
      // When no listener is registered for the key, self notifications are allowed.
      boolean shouldDeliver = listener != null ? listener.allowSelfNotifications() : true;
      // The listener's answer decides whether self-change notifications are delivered.
      return shouldDeliver;
    }

    @Override
    public void onChange(boolean selfChange) {
      SettingChangeListener listener = listeners.get(key);
      if (listener != null) {
        listener.onChange(selfChange);
      }
      super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
      // Looks the listener up by the notified URI rather than by key. The platform's default for
      // this overload calls onChange(boolean), so the super call also runs the listener's
      // onChange.
      SettingChangeListener listener = listeners.get(uri.toString());
      if (listener != null) {
        listener.onSettingChanged(selfChange, uri);
      }
      super.onChange(selfChange, uri);
    }
  }

}
