/*
 * Builds an alert with an optional title and message and a single positive button that calls
 * ClickCallback.onConfirm and then dismisses. The dialog actually shown comes from the inner
 * builder, not from this instance. Dismissing this instance drops the builder, which turns later
 * show calls into no-ops. When the window detaches, WindowAttachListener clears the button's
 * wrapped listener so it stops reaching the callback.
 */
package com.galrifen.pl.ui.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.veltetor.videoplaymd.R;

public class ExceptionDialog extends AlertDialog {

    private String title;
    private String msg;
    public ClickCallback normalClickListener;
    /**
     * Source of the dialog that show displays; it is null after dismiss.
     */
    private Builder builder;
    public ExceptionDialog(Context context, String msg, ClickCallback listener ){
        super(context, R.style.t_);
        this.msg = msg;
        this.normalClickListener = listener;
        init(context);
    }
    public ExceptionDialog(Context context, String title,String msg, ClickCallback listener ){
        super(context, R.style.t_);
        this.title = title;
        this.msg = msg;
        this.normalClickListener = listener;
        init(context);
    }

    private void init(Context context){
        builder = new Builder(context);
        // A null or empty title or message is left off the alert.
        if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if(!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        // Wrapped so the detach listener added below can cut the link to normalClickListener.
        ClickListenerWrapper listener = new ClickListenerWrapper(new OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                if(normalClickListener != null){
                    normalClickListener.onConfirm();
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(context.getString(R.string.pr),listener);
        // Sets the window type on this instance's window, not on the dialog the builder shows.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        builder.create();
        // Called after the builder exists, so the override below also makes the builder's dialog
        // non-cancelable.
        setCanceledOnTouchOutside(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new WindowAttachListener(listener));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        builder = null;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (builder != null)
            builder.setCancelable(cancel);
    }

    @Override
    public void show() {
        // Builder.show creates and shows a new dialog on each call, so calling show twice opens
        // two alerts.
        if (builder != null)
            builder.show();
    }

    public interface ClickCallback {
        void onConfirm();
    }
}
