package com.galrifen.bs;

import android.content.Context;

public class ContextHolder {

    public static final Context appContext = CommonEnv.getContext();
}
