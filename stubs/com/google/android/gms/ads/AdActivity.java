// Stands in for Google Mobile Ads 20.x (play-services-ads; no registry serves that API): a load answers one plain ad.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
