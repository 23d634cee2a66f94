package com.galrifen.player.ui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrifen.player.common.QuantumApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README, "Start"): starts the app from its launcher, or with a VIEW intent for the link or file path given,
 * prints the texts the screen shows and saves a PNG of it. Run by {@code mvn -B test -Pstart}, not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class StartScreen {

  public static void main(String[] args) {
    if (args.length > 0 && !args[0].isEmpty()) System.setProperty("start.uri", args[0]);
    Result result = JUnitCore.runClasses(StartScreen.class);
    for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void show() throws IOException {
    String uri = System.getProperty("start.uri", "");
    Activity main;
    if (uri.isEmpty()) {
      main = AppStart.home();
    } else {
      Uri data = uri.contains(":") ? Uri.parse(uri) : Uri.fromFile(new java.io.File(uri));
      main = AppStart.open(AppStart.view(data, null));
    }
    View root = main.getWindow().getDecorView();
    System.out.println("Screen: " + main.getClass().getSimpleName() + " / " + AppStart.current((MainActivity) main));
    printTexts(root);
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    String png = System.getProperty("start.png", "target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved " + png);
  }

  private static void printTexts(View view) {
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
    }
  }
}
