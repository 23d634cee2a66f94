/*
 * Detects HarmonyOS and reads its platform version, caching both in static fields. harmonyState
 * uses -1 for unknown, 1 for yes and 0 for no. platformVersion holds "*!" until the first lookup
 * and afterwards the result, which may be null. The version is read through SystemProperties by
 * reflection, then through the getprop command if that gives nothing.
 */
package com.galrifen.base.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class OsInfo {
  public static int harmonyState = -1;
  public static String platformVersion = "*!";

  public OsInfo() {
  }

  public static String getPlatformVersion() {
    // Once set, any value other than the sentinel, null included, is returned without another
    // lookup.
    if(!"*!".equals(platformVersion)) {
      return platformVersion;
    } else if(!isHarmonyOs()) {
      platformVersion = null;
      return platformVersion;
    } else {
      String version;
      try {
        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        Method get = systemProperties.getDeclaredMethod("get", String.class);
        version = (String)get.invoke(systemProperties, "hw_sc.build.platform.version");
      } catch (Throwable ignored) {
        version = "";
      }

      // Reached both when reflection throws and when the property is empty.
      if(TextUtils.isEmpty(version)) {
        // fall back to the getprop command; stays null if that fails
        version = null;
        Process process = null;
        InputStreamReader in = null;
        BufferedReader input = null;

        try {
          process = Runtime.getRuntime().exec("getprop hw_sc.build.platform.version");
          in = new InputStreamReader(process.getInputStream());
          input = new BufferedReader(in);
          StringBuilder stringBuilder = new StringBuilder();

          String line;
          while((line = input.readLine()) != null) {
            stringBuilder.append(line);
          }

          // Every output line is joined without separators; no output leaves an empty string,
          // which is cached like any other value.
          version = stringBuilder.toString();
        } catch (Throwable ignored) {
        } finally {
          if(input != null) {
            try {
              input.close();
            } catch (Throwable ignored) {
            }
          }

          if(in != null) {
            try {
              in.close();
            } catch (Throwable ignored) {
            }
          }

          // Closing the error stream and destroying the process releases it even when reading
          // failed.
          if(process != null) {
            try {
              process.getErrorStream().close();
            } catch (Throwable ignored) {
            }
            process.destroy();
          }

        }
      }

      platformVersion = version;
      return platformVersion;
    }
  }

  public static boolean isHarmonyOs() {
    if(harmonyState != -1) {
      return harmonyState == 1;
    } else {
      try {
        Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
        Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
        // A null brand or an exception returns false without caching, so the next call tries the
        // lookup again.
        if(osBrand == null) {
          return false;
        } else {
          harmonyState = "harmony".equalsIgnoreCase(osBrand.toString()) ? 1 : 0;
          return harmonyState == 1;
        }
      } catch (Throwable ignored) {
      }

      return false;
    }
  }

}
