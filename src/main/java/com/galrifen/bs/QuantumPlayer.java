package com.galrifen.bs;

import android.content.Context;

public class QuantumPlayer {

    public static final Context context = CommonEnv.getContext();
}
