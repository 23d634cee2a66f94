package com.galrifen.player.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.galrifen.player.ui.fragment.MainFragment;
import com.veltetor.videoplaymd.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start that every job test shares: the user grants the storage permissions, taps the launcher icon, LauncherActivity hands
 * the intent on to MainActivity, the splash passes and MainFragment (the home screen with its tabs) shows.
 * Use with {@code @Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class,
 * ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})}. One start a test class: the app keeps once-per-process state, and
 * surefire gives each test class a process of its own.
 */
public final class AppStart {

  private AppStart() {}

  private static ActivityController<MainActivity> main;

  /** The launcher's intent, as the home screen sends it. */
  public static Intent launcherIntent() {
    Application app = RuntimeEnvironment.getApplication();
    return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
  }

  /** Starts from the launcher and returns MainActivity once the home screen shows. */
  public static MainActivity home() {
    return open(launcherIntent());
  }

  /** Starts with the given intent (launcher, VIEW, SEND) and returns MainActivity once the splash has passed. */
  public static MainActivity open(Intent intent) {
    Application app = RuntimeEnvironment.getApplication();
    createProviders(app);
    // The crash reporter's handler ends the process on a background crash; here the crash goes to the test's log instead.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // No Play services on the host: the advertising-id service is not there to bind.
    shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    Intent next = intent;
    if (intent.getComponent() != null && LauncherActivity.class.getName().equals(intent.getComponent().getClassName())) {
      ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
      next = shadowOf(launcher.get()).getNextStartedActivity();
      // the launcher has finished: Android stops and destroys it
      launcher.pause().stop().destroy();
    } else if (intent.getComponent() == null) {
      next = new Intent(intent).setClass(app, MainActivity.class);
    }
    main = Robolectric.buildActivity(MainActivity.class, next).setup();
    idle();
    // Frames now run as the looper's clock passes, as on a device: a self-restarting animation (the Sites tab's guide pulse)
    // would otherwise run frames as fast as the clock is advanced, and idle() would never return.
    ShadowChoreographer.setPaused(true);
    return main.get();
  }

  /** The user leaves the app (the home key): MainActivity pauses and stops. */
  public static void background() {
    main.pause().stop();
    idle();
  }

  /** The user comes back to the app from the recent apps: MainActivity restarts and resumes. */
  public static void foreground() {
    main.restart().resume();
    idle();
  }

  /** The device turns: MainActivity is made again from its saved state; returns the new one. */
  public static MainActivity recreate() {
    // the new window is attached on its first frame, which recreate waits for
    ShadowChoreographer.setPaused(false);
    main.recreate();
    ShadowChoreographer.setPaused(true);
    idle();
    return main.get();
  }

  /** Hands an intent to the running MainActivity, as Android does for a singleTask activity already started. */
  public static void deliver(Intent intent) {
    main.newIntent(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    idle();
  }

  /** The activity the manifest routes an intent to, as another app's startActivity finds it. */
  public static String routedTo(Intent intent) {
    return RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
  }

  /** A device creates the manifest's providers when the process starts (androidx.startup's WorkManager and process lifecycle among them); Robolectric only on first use. */
  @SuppressWarnings("unchecked")
  private static void createProviders(Application app) {
    try {
      ProviderInfo[] providers = app.getPackageManager()
          .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
      for (ProviderInfo info : providers) {
        Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
      }
    } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Lets about three seconds pass on the main looper (posted and delayed work runs, as on a device) while background work finishes. */
  public static void idle() {
    for (int i = 0; i < 50; i++) {
      ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The fragment the main nav host shows now. */
  public static Fragment current(MainActivity main) {
    NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.ws);
    return host.getChildFragmentManager().getPrimaryNavigationFragment();
  }

  /** The home screen, MainFragment, as the nav host shows it. */
  public static MainFragment mainFragment(MainActivity main) {
    return (MainFragment) current(main);
  }

  public static Intent view(Uri data, String type) {
    return new Intent(Intent.ACTION_VIEW).setDataAndType(data, type);
  }
}
