/*
 * Relays each callback to an optional listener when one is set. After forwarding, a() also deletes
 * the path held by the InteractiveManager singleton.
 */
package app.ad.banner;

import android.content.Context;

import com.torrono.sdk.callback.c;
import com.torrono.sdk.callback.h;
import com.torrono.sdk.ui.view.InteractiveView;
import com.galrifen.player.common.init.CommonUtils;

import app.sdk.core.interactive.manager.InteractiveManager;

public class InteractiveAdListener implements c {
    /**
     * Optional. When it is null, forwarding is skipped but the local steps after it still run.
     */
    public h listener;
    public final InteractiveView interactiveView;
    public InteractiveAdListener(Context context, InteractiveView interactiveView){
        this.interactiveView = interactiveView;
    }

    @Override
    public void a() {
        if (listener != null) {
            this.listener.a();
        }
        // Runs after forwarding, so the listener is notified before the path is deleted.
        CommonUtils.deletePath(InteractiveManager.getInstance().path);
    }

    @Override
    public void b() {
        if (listener != null) {
            this.listener.b();
        }
        InteractiveManager.getInstance();
        throw null;
    }

    @Override
    public void c(com.torrono.sdk.statics.ErrorCode error) {
        if (listener != null) {
            this.listener.c(error);
        }
    }

    @Override
    public void d() {
        if (listener != null) {
            this.listener.d();
        }
    }

    @Override
    public void e() {
        if (listener != null) {
            this.listener.e();
        }
        throw null;
    }
}
