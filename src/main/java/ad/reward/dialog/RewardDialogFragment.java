/*
 * Shows a non-cancelable dialog with two text buttons, wired to RewardClickListener and
 * DismissClickListener, which call back into this fragment's static entry points. Both actions
 * reach the dialog and its RewardAdView page through actionListener, cast to RewardDialogAction,
 * so any other implementation of the interface fails with a ClassCastException. While
 * actionListener is null, clicks do nothing.
 */
package ad.reward.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.veltetor.videoplaymd.R;

import ad.video.view.RewardAdView;
import ad.video.view.RewardDialogAction;
import ad.util.AdReporter;

public class RewardDialogFragment extends AppCompatDialogFragment {
	public DialogActionListener actionListener;

	public static void onDismissClick(RewardDialogFragment fragment, View view) {
		fragment.dismissDialog(view);
	}

	public static void onRewardClick(RewardDialogFragment fragment, View view) {
		fragment.grantReward(view);
	}

	/**
	 * Dismisses the dialog first, then closes the ad on the page and reports the close with the
	 * label "reward video", using the page's ad content and context.
	 */
	private void grantReward(View view) {
		DialogActionListener listener = this.actionListener;
		if (listener != null) {
			RewardDialogAction action = (RewardDialogAction) listener;
			action.dialog.dismiss();
			RewardAdView page = action.page;
			int defaultValue = RewardAdView.DEFAULT_VALUE;
			page.closeAd();
			page = action.page;
			AdReporter.reportClose(page.adContent, page.getContext(), "reward video");
		}
	}

	private void dismissDialog(View view) {
		DialogActionListener listener = this.actionListener;
		if (listener != null) {
			((RewardDialogAction) listener).dialog.dismiss();
		}
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
		return inflater.inflate(R.layout.me, group, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
		super.onViewCreated(view, bundle);
		// Back presses and outside touches do not close the dialog; the two buttons wired below
		// are what dismiss it.
		this.setCancelable(false);
		Dialog dialog = this.getDialog();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(view.getContext(),
				R.color.hn)));
		TextView rewardButton = (TextView) view.findViewById(R.id.air);
		TextView dismissButton = (TextView) view.findViewById(R.id.aio);
		rewardButton.setOnClickListener(new RewardClickListener(this));
		dismissButton.setOnClickListener(new DismissClickListener(this));
	}

	public interface DialogActionListener {
	}
}
