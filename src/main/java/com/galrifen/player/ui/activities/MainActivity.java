package com.galrifen.player.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.Glide;
import com.didiglobal.booster.instrument.c;
import com.galrifen.au.player.publish.AudioPlayerHost;
import com.galrifen.pl.base.utils.LocaleUtils;
import com.galrifen.pl.ui.publish.PlayerUiParams;
import com.galrifen.player.base.VMFactory;
import com.galrifen.player.bean.DeepLinkInfo;
import com.galrifen.player.ui.viewmodel.SplashViewModel;
import com.galrifen.player.utils.PlayerNavigationHelper;
import com.galrifen.player.utils.ext.CommonExtKtKt;
import com.veltetor.videoplaymd.R;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The single-activity host: the main navigation graph in the NavHostFragment R.id.ws, starting at SplashFragment.
 */
public class MainActivity extends AppCompatActivity {

    private NavController navController;

    /** The app's chosen language (Settings), as every activity of the program takes it. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.updateLocaleForActivity(newBase));
    }

    public static Intent newIntent(Context context, DeepLinkInfo deepLinkInfo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("deeplink_info", deepLinkInfo);
        return intent;
    }

    /** Brings this activity to the front from another one and opens the player there with the params PlayerNavigationHelper keeps. */
    public static void startPlayerActivity(Context context, PlayerUiParams params) {
        PlayerNavigationHelper.Companion.getInstance().setPendingParams(params);
        context.startActivity(new Intent(context, MainActivity.class).putExtra("open_player", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** A file, link or deep link sent to the running app goes the way the splash sends it on a cold start. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (openPlayer(intent)) return;
        Intent next = new ViewModelProvider(this, new VMFactory(this)).get(SplashViewModel.class).parseIntent(intent);
        if (next != null) CommonExtKtKt.navigateToHomePage(this, next);
    }

    /** The player's own entries: startPlayerActivity's params, and the notification's return to a video playing as audio. */
    private boolean openPlayer(Intent intent) {
        if (intent.getBooleanExtra("recreate_audio_mode_video_player", false)) {
            PlayerUiParams.Builder builder = new PlayerUiParams.Builder();
            builder.setPlayEnterFlag(3);
            builder.setFrom(intent.getStringExtra("from"));
            builder.setTag(intent.getStringExtra("session_tag"));
            PlayerNavigationHelper.Companion.getInstance().setPendingParams(new PlayerUiParams(builder));
        } else if (!intent.getBooleanExtra("open_player", false)) {
            return false;
        }
        navController.navigate(R.id.action_player);
        return true;
    }

    /** Switches the home screen to its music tab: the home fragment in the nav host does it. */
    public void showMusicPage() {
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.ws);
        for (androidx.fragment.app.Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof com.galrifen.player.ui.fragment.MainFragment) {
                ((com.galrifen.player.ui.fragment.MainFragment) f).showMusicPage(false);
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.ws);
        navController = navHostFragment.getNavController();
        // After a recreation the NavHostFragment restores the graph and back stack itself.
        if (savedInstanceState == null) {
            navController.setGraph(R.navigation.a);
            openPlayer(getIntent());
        }
        c.r0(AudioPlayerHost.class).addAudioControllerView(findViewById(R.id.audio_controller));
    }

    /** Covers the screen with the splash (SplashActivity, from "enter") while an ad is about to show. */
    public void showSplash() {
        startActivity(new Intent(this, SplashActivity.class).putExtra("from", "enter"));
    }

    public NavController getNavController() {
        return navController;
    }

    public ImageView getTransitionImageView() {
        return findViewById(R.id.transition_image);
    }

    public void initTheme() {
        setTheme(R.style.AppTheme);
    }

    public void setAudioControllerVisiable(boolean visible) {
        setAudioControllerVisiable(visible, true);
    }

    public void setAudioControllerVisiable(boolean visible, boolean anim) {
        View controller = findViewById(R.id.audio_controller);
        controller.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && anim) {
            controller.setAlpha(0f);
            controller.animate().alpha(1f).setDuration(200).start();
        }
    }

    /** Covers the tapped view with its image, starts the player, then drops the cover after a second. */
    public void performStartVideoPlayer(View view, Object image, Function0<Unit> startPlayer) {
        ImageView cover = getTransitionImageView();
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
        lp.leftMargin = rect.left;
        lp.topMargin = rect.top;
        cover.setLayoutParams(lp);
        Glide.with(this).load(image).into(cover);
        cover.setVisibility(View.VISIBLE);
        startPlayer.invoke();
        PerformStartVideoPlayerCoroutine hide = new PerformStartVideoPlayerCoroutine(this);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> hide.invokeSuspend(continuation));
    }
}
