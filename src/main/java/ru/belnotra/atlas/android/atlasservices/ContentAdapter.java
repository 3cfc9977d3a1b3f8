/*
 * Binds a list of AdapterItem objects to RecyclerView rows, showing the name, summary, icon, price
 * or installed status, and download progress. Name and summary strings are resolved through
 * FirebaseStorageHelper. The icon comes from AdapterItem's cache, or else is loaded from storage
 * into the ImageView, and that load is cancelled when the row is recycled. Clicks on the row and
 * on its cancel button both go to one OnItemClickListener, which receives the clicked view's id.
 */
package ru.belnotra.atlas.android.atlasservices;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.atlas_market.AtlasServicesTools;
import ru.belnotra.atlas.android.atlas_market.Service;
import ru.belnotra.atlas.android.firebase.storage.FirebaseStorageHelper;

class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {
    private static final String TAG = "ContentAdapter";
    private final FirebaseStorageHelper mStorageHelper;
    private final ArrayList<AdapterItem> mItems;
    private final LayoutInflater mInflater;
    private final AdapterView.OnItemClickListener mCancelClickListener;
    private final Context mContext;
    private final Service mService;
    private final String mSw;

    ContentAdapter(@NonNull Context context, @NonNull String sw, @NonNull ArrayList<AdapterItem> items,
                   @NonNull AdapterView.OnItemClickListener cancelClickListener,
                   @NonNull Service service) {
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so changes the caller makes to it are what the
        // adapter shows once the caller notifies it.
        mItems = items;
        mContext = context;
        mCancelClickListener = cancelClickListener;
        mStorageHelper = FirebaseStorageHelper.getInstance(context);
        mService = service;
        mSw = sw;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.content_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Cancels a pending storage load so a late icon cannot land on a row that has been reused
        // for another item.
        holder.cancelLoadFromStorage(mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdapterItem item = mItems.get(position);
        holder.text.setText(mStorageHelper.getString(mContext, item.getNameRef()));
        holder.summary.setText(mStorageHelper.getString(mContext, item.getSummaryRef()));
        {
            Drawable icon = item.getIcon(mContext, mSw, mService);
            holder.setIconDrawable(mContext, mStorageHelper, icon, item.catalogItem.iconRef, mService);
        }
        // Installed wins over price, so an installed paid item shows the installed label rather
        // than its price.
        holder.setStatusText(mContext, item.catalogItem.price, item.mode == AdapterItem.INSTALLED);
        holder.setProgressBar(item.mode, item.bytesTransferred, item.totalByteCount);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    AdapterItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One row's views, cached once per inflated layout. The holder also acts as the click listener
     * for the row and its cancel button.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        TextView summary;
        TextView status;
        ImageView icon;
        View cancel;
        TextView progressText;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            summary = itemView.findViewById(R.id.summary);
            status = itemView.findViewById(R.id.status);
            icon = itemView.findViewById(R.id.icon);
            progressText = itemView.findViewById(R.id.progressText);
            progressBar = itemView.findViewById(R.id.progressBar);
            cancel = itemView.findViewById(R.id.cancel);
            cancel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void setIconDrawable(Context context, FirebaseStorageHelper storageHelper, Drawable image, String iconPath,
                             Service service) {
            // Setting the image first, even when it is null, clears the icon a recycled row was
            // showing before the async load starts.
            icon.setImageDrawable(image);
            if (null == image) {
                String dirName = AtlasServicesTools.getDirName(service);
                // The storage path is the service's directory plus iconRef with .png added, for
                // example iconRef "star" gives "star.png".
                String fileName = iconPath + ".png";
                storageHelper.loadToView(context, dirName, fileName, icon);
            }
        }

        void cancelLoadFromStorage(Context context) {
            FirebaseStorageHelper.cancelLoadToView(context, icon);
        }

        /**
         * A price of 0 (acquired, as set by Catalog) or -1 falls through to an empty status.
         */
        void setStatusText(Context context, int price, boolean installed) {
            if (installed) {
                status.setText(R.string.list_item_installed);
            } else if (price > 0) {
                status.setText(formatPrice(context, price));
            } else {
                status.setText("");
            }
        }

        /**
         * DOWNLOADING and ERROR hide the status text and show the cancel button. All other modes,
         * CANCELING included, show the plain status row.
         */
        void setProgressBar(int mode, int bytesTransferred, int totalByteCount) {
            switch (mode) {
                case AdapterItem.DOWNLOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    // max first, so the progress is not clamped to the previous max
                    progressBar.setMax(totalByteCount);
                    progressBar.setProgress(bytesTransferred);
                    // Stays indeterminate until the first bytes arrive, because zero progress
                    // against the total would show an empty bar.
                    progressBar.setIndeterminate(bytesTransferred <= 0);
                    progressText.setText(R.string.common_progress_downloading);
                    cancel.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                case AdapterItem.ERROR:
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(R.string.common_download_failure);
                    cancel.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // NO_POSITION occurs when the holder's item was removed or the layout has not yet
            // caught up, so the click is dropped instead of reaching the wrong item.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The view id lets the listener tell a cancel tap from a row tap, since both go
            // through this method.
            mCancelClickListener.onItemClick(null, view, pos, view.getId());
        }

        private CharSequence formatPrice(Context context, int price) {
            // The price chooses the plural form and is also its format argument, for example 5
            // chooses the form for 5 and inserts 5.
            return context.getResources().getQuantityString(R.plurals.credits, price, price);
        }
    }
}
