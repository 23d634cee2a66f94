/*
 * Shows download records as RecyclerView rows with an icon, name, size, speed and progress bar,
 * and lets a button on each row drive its download. Binding a row registers a DownloadCallback in
 * the item's holders map under the record's adId, so download events for that ad can refresh the
 * row. The action button's HolderClickListener reaches AdItemHolder.handleClick, which starts,
 * pauses or installs depending on record.status and then redraws the row. When attach fires, the
 * callback reports success, opens the installer and removes itself from the map.
 */
package app.ad.click.list;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrono.sdk.ui.view.NumberProgressBar;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.util.List;

import app.ads.core.storage.entity.DownloadRecord;
import app.download.info.DownloadInfo;
import app.download.task.AdItem;
import app.download.task.DownloadTaskListener;
import ad.util.AdReporter;
import ad.util.ApkInstaller;

public class AdDownloadAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Callers assign this list directly; while it is null the adapter reports zero rows.
     */
    public List<AdItem> items;

    public AdDownloadAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        AdItemHolder itemHolder = (AdItemHolder) holder;
        AdItem item = items.get(i);
        String adId = item.record.adId;
        // put replaces any callback already stored under this adId, so the item keeps one callback
        // per ad, tied to the holder bound last.
        DownloadCallback callback = new DownloadCallback(adId, itemHolder);
        item.holders.put(adId, callback);
        itemHolder.adId = adId;
        itemHolder.item = item;
        DownloadRecord record = item.record;
        DownloadInfo info = (DownloadInfo) record.info;
        // Without DownloadInfo, no icon load starts and the title falls back to record.name.
        if (info != null) {
            Glide.with(context)
                    .load(info.url)
                    .into(itemHolder.icon);
            itemHolder.title.setText(info.fileName);
        } else {
            itemHolder.title.setText(record.name);
        }
        itemHolder.updateView(record);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.m_, parent, false);
        return new AdItemHolder(itemView);
    }

    public class AdItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView sizeText;
        public TextView speedText;
        public String adId;
        public AdItem item;
        public NumberProgressBar progressBar;
        public TextView actionButton;

        public AdItemHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.mi);
            this.title = (TextView) itemView.findViewById(R.id.anb);
            this.sizeText = (TextView) itemView.findViewById(R.id.ah3);
            this.speedText = (TextView) itemView.findViewById(R.id.anr);
            this.progressBar = (NumberProgressBar) itemView.findViewById(R.id.aoz);
            this.actionButton = (TextView) itemView.findViewById(R.id.a3t);
            this.actionButton.setOnClickListener(new HolderClickListener(this));
        }

        /**
         * The size line reads downloaded/total in readable units, for example "1.5 MB/3.0 MB". The
         * switch then sets the speed line and button label for the status, and a status outside 0
         * to 5 leaves both as they were.
         */
        public final void updateView(DownloadRecord record) {
            String downloadSize = Formatter.formatFileSize(context, record.downloadedBytes);
            String totalSize = Formatter.formatFileSize(context, record.totalBytes);
            this.sizeText.setText(downloadSize + "/" + totalSize);
            switch (record.status) {
                case 0: // not started
                    this.speedText.setText("");
                    this.actionButton.setText("download");
                    break;
                case 1: // pending
                    this.speedText.setText("");
                    this.actionButton.setText("pending");
                    break;
                case 2: // downloading
                    String speed = Formatter.formatFileSize(context, record.speed);
                    this.speedText.setText(String.format("%s/s", speed));
                    this.actionButton.setText("pause");
                    break;
                case 3: // paused
                    this.speedText.setText("");
                    this.actionButton.setText("continue");
                    break;
                case 4: // failed
                    this.speedText.setText("");
                    this.actionButton.setText("reload");
                    break;
                case 5: // completed
                    this.speedText.setText("");
                    this.actionButton.setText("install");
                    break;
            }
            // record.progress is scaled as a fraction against a max of 10000, so 0.25 gives 2500,
            // a quarter of the bar.
            this.progressBar.setMax(10000);
            this.progressBar.setProgress((int) (10000.0F * record.progress));
        }

        /**
         * Static entry point so HolderClickListener can reach the private handler.
         */
        public static void dispatchClick(AdItemHolder holder, View view) {
            holder.handleClick(view);
        }

        private void handleClick(View view) {
            AdItem item = this.item;
            DownloadRecord record = item.record;
            // Not started, paused and failed all call item.start, pending ignores the click,
            // downloading pauses, and completed runs the installer on record.filePath.
            switch (record.status) {
                case 0:
                case 3:
                case 4:
                    item.start();
                    break;
                case 1:
                    break;
                case 2:
                    item.pause();
                    break;
                case 5:
                    ApkInstaller.install(context, ((DownloadInfo) record.info).filePath, record.adId, new File(record.filePath));
                    break;
            }
            // Redraws right away from the record as it stands after the action.
            updateView(record);
        }
    }

    /**
     * Download event listener for one row, created with the adId as its key. Before touching the
     * row, it compares the inherited target with the holder's current adId.
     */
    public class DownloadCallback extends DownloadTaskListener {

        public AdItemHolder holder;

        public DownloadCallback(Object key, AdItemHolder holder) {
            super(key);
            this.holder = holder;
        }

        @Override
        public void pause(DownloadRecord record) {

        }

        @Override
        public void resume(DownloadRecord record) {
            // Updates the row only while the holder is still bound to this ad, since holders are
            // reused for other positions.
            if (target == holder.adId) {
                holder.updateView(record);
            }
        }

        @Override
        public void cancel(DownloadRecord record) {

        }

        /**
         * Sends a download-start report when the record carries DownloadInfo with ad content; a
         * null record, info or adContent makes this a no-op.
         */
        @Override
        public void complete(DownloadRecord record) {
            if (record != null) {
                DownloadInfo info = (DownloadInfo) record.info;
                if (info != null && info.adContent != null) {
                    AdReporter.reportDownloadStart(info.adContent, cn.bingoogolapple.qrcode.core.a.appContext, "interactive");
                }
            }
        }

        @Override
        public void attach(Object file, DownloadRecord record) {
            // Requires record.info to be a DownloadInfo. It reports success, opens the installer
            // for the finished file, then unregisters this callback from the item's map if the
            // holder still shows this ad.
            AdReporter.reportDownloadSuccess(((DownloadInfo) record.info).adContent, cn.bingoogolapple.qrcode.core.a.appContext, "interactive");
            ApkInstaller.install(context, ((DownloadInfo) record.info).filePath, record.adId, new File(record.filePath));
            if (target == holder.adId) {
                holder.item.holders.remove(target);
            }
        }
    }
}
