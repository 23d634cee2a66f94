/*
 * Shows ad icons in a RecyclerView and handles their impressions, image loading and clicks. Each
 * bind starts a PrepareIconTask on a new thread, which preloads the icon through ImageLoader and
 * posts a BindAdTask to the row's view. That makes bindAd run on the UI thread, where it shows the
 * icon and reports load success. Impressions go out once per ad per adapter, tracked in
 * reportedImpressions. A click builds an AdClicker with placement "0" and the ad's type as source,
 * then reports the click to the trackers.
 */
package app.ad.click.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrono.sdk.response.AdContent;
import com.veltetor.videoplaymd.R;
import com.galrifen.player.common.init.CommonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ad.click.AdClicker;
import ad.util.AdReporter;
import ad.util.AdTracker;
import ad.util.ImageLoader;

public class AdListAdapter extends RecyclerView.Adapter {

    public final List<AdContent> contents;
    public final Context context;
    /**
     * Holds ads whose impressions were already sent. HashSet relies on AdContent's equals and
     * hashCode, so binding the same ad again does not resend.
     */
    private final Set<AdContent> reportedImpressions = new HashSet<>();

    public AdListAdapter(Context context, List<AdContent> ads) {
        this.context = context;
        contents = ads;
    }

    /**
     * Static bridges that let the listener and task classes reach the private methods below.
     */
    public static void onItemClick(AdListAdapter holder, AdContent content, View view) {
        holder.handleClick(content, view);
    }

    public static void startPreload(AdListAdapter holder, AdContent content, IconHolder viewHolder) {
        holder.preloadIcon(content, viewHolder);
    }

    public static void startBind(AdListAdapter holder, AdContent content, IconHolder viewHolder) {
        holder.bindAd(content, viewHolder);
    }


    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((IconHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.ma, parent, false);
        return new IconHolder(itemView);
    }

    public void onBindViewHolder(@NonNull IconHolder holder, int position) {
        AdContent ad = contents.get(position);
        new Thread(new PrepareIconTask(this, ad, holder)).start();
        holder.icon.setOnClickListener(new AdClickListener(this, ad));
        // Because of the short-circuit, ads without impression trackers are neither reported nor
        // recorded. add returns false for an ad already in the set, so reporting happens only on
        // the first bind.
        if (!CommonUtils.isListEmpty(ad.imp_trackers) && reportedImpressions.add(ad)) {
            AdTracker.reportImpressions(ad.imp_trackers);
            AdReporter.reportImpression(ad, context, ad.ad_type, "0");
        }
    }


    private void handleClick(AdContent ad, View view) {
        AdClicker clicker = new AdClicker(context, "0", ad.ad_type);
        clicker.handleClick(ad, null, false);
        AdTracker.reportClicks(ad);
    }

    private void bindAd(AdContent content, IconHolder holder) {
        // The row may have been recycled while the preload thread ran, so this skips when the row
        // has no position or now holds a different ad, compared by reference.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || contents.get(position) != content) {
            return;
        }
        if (content.icon != null) {
            Glide.with(context).load(content.icon.url).into(holder.icon);
        }
        String adType = content.ad_type;
        // Elapsed milliseconds since content.start; a start 1000 ms earlier gives "1000".
        long requestCost = System.currentTimeMillis() - content.start;
        String reqCost = String.valueOf(requestCost);
        String imageSize = "";
        String gif = "";
        if (content.icon != null) {
            // A 120 by 80 icon gives "120*80"; with no icon, both size and gif stay empty strings.
            imageSize = content.icon.w + "*" + content.icon.h;
            gif = content.icon.url.contains(".gif") ? "true" : "false";
        }
        AdReporter.reportLoadSuccess(content, imageSize, reqCost, context, gif, adType);
    }

    private void preloadIcon(AdContent content, IconHolder holder) {
        if (content.icon != null) {
            ImageLoader loader = new ImageLoader();
            loader.loadImage(content.icon, content, content.ad_type);
        }
        // Posting to itemView moves the bind back to the UI thread, since this method runs on the
        // worker thread started in onBindViewHolder.
        holder.itemView.post(new BindAdTask(this, content, holder));
    }

    public static class IconHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public IconHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ai8);
        }
    }
}
