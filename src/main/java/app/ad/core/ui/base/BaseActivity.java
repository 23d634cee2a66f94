package app.ad.core.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the ad SDK's own screens. */
public abstract class BaseActivity extends AppCompatActivity {
}
