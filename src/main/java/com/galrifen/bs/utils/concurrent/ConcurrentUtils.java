package com.galrifen.bs.utils.concurrent;

import android.os.Handler;

public class ConcurrentUtils {

    public static final Handler handler = ThreadUtils.workHandler;
}
