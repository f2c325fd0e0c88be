/*
 * Shows one row per folder, listing the folder's name, how many media items it holds and an icon.
 * Rows follow the order of folderPaths, and each path is also the key used to look up that
 * folder's items in folderDatas. The full bind picks the label, the count and the icon. A bind
 * that carries the NOTIFY_COUNT payload rewrites only the count. Row taps go to an
 * AdapterView.OnItemClickListener, which gets a null parent, the tapped view, the row's position
 * and the view's id.
 */
package com.soldaren.videotemplate.ui.local;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.imageloader.GlideOptions;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.BaseData;
import com.soldaren.videotemplate.model.VideoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalFolderListAdapter extends RecyclerView.Adapter<LocalFolderListAdapter.FolderViewHolder> {
    /**
     * Payload key passed to notifyItem*Changed so that the payload overload of onBindViewHolder
     * refreshes only the count text. It is compared ignoring case.
     */
    public static final String NOTIFY_COUNT = "count";

    private Context context;
    /**
     * Paths whose icon is always the owner drawable rather than a thumbnail. This list,
     * folderPaths and folderDatas are kept by reference from the constructor.
     */
    private ArrayList<String> ownerFolders;
    /**
     * Sets how many rows there are and in what order; every entry should also be a key of
     * folderDatas.
     */
    private ArrayList<String> folderPaths;
    private Map<String, ArrayList<BaseData>> folderDatas;

    private AdapterView.OnItemClickListener itemClickListener;

    public LocalFolderListAdapter(Context context,
                                  ArrayList<String> ownerFolders,
                                  ArrayList<String> folderPaths,
                                  Map<String, ArrayList<BaseData>> folderDatas) {
        this.context = context;
        this.ownerFolders = ownerFolders;
        this.folderPaths = folderPaths;
        this.folderDatas = folderDatas;
    }

    @Override
    public int getItemCount() {
        // A null path list shows no rows instead of throwing.
        if (folderPaths == null) {
            return 0;
        } else {
            return folderPaths.size();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.videotemplate_item_local_folder, parent, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        if (folderPaths == null || folderDatas == null) {
            return;
        }
        // The listener is replaced on every bind. getLayoutPosition is read at click time, so a
        // row that moved since it was bound reports where it is now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
                }
            }
        });
        String folderPath = folderPaths.get(position);
        List<BaseData> datas = folderDatas.get(folderPath);
        // The label comes from the first ScanLocalDataTask path constant the folder path contains,
        // so a path containing two constants takes the earlier branch.
        if (folderPath.contains(ScanLocalDataTask.SHORT_VIDEO_PATH_KS)) {
            holder.nameView.setText("快手");
        } else if (folderPath.contains(ScanLocalDataTask.SHORT_VIDEO_PATH_HS)) {
            holder.nameView.setText("火山小视频");
        } else if (folderPath.contains(ScanLocalDataTask.SHORT_VIDEO_PATH_DY)
                || folderPath.contains(ScanLocalDataTask.SHORT_VIDEO_PATH_DY_V2)) {
            holder.nameView.setText("抖音");
        } else if (folderPath.contains(ScanLocalDataTask.SHORT_VIDEO_PATH_ZY)) {
            holder.nameView.setText("最右");
        } else {
            // Falls back to the last path segment: "/sdcard/DCIM/Camera" gives "Camera". Java's
            // split drops trailing empty strings, so "/sdcard/DCIM/" gives "DCIM", and "/" gives
            // an empty array, which the length check turns into an empty label.
            String[] splitStrs = folderPath.split("/");
            if (splitStrs.length <= 0) {
                holder.nameView.setText("");
            } else {
                holder.nameView.setText(splitStrs[splitStrs.length - 1]);
            }
        }
        holder.countView.setText(String.valueOf(datas.size()));
        // With no items, the icon comes from owner membership alone: the owner drawable or the
        // placeholder.
        if (datas.size() == 0) {
            if (ownerFolders.contains(folderPath)) {
                Glide.with(context)
                        .load(R.drawable.videotemplate_local_folder_owner)
                        .into(holder.iconView);
            } else {
                Glide.with(context)
                        .load(R.drawable.videotemplate_img_placeholder)
                        .into(holder.iconView);
            }
        } else {
            // Only the first item decides the icon, and an icon is loaded only when that item is a
            // VideoData.
            BaseData firstData = datas.get(0);
            if (firstData instanceof VideoData) {
                if (ownerFolders.contains(folderPath)) {
                    Glide.with(context)
                            .load(R.drawable.videotemplate_local_folder_owner)
                            .into(holder.iconView);
                } else {
                    String thumb = ((VideoData) firstData).getThumb_url();
                    // A missing thumbnail URL shows the placeholder; otherwise the thumbnail is
                    // loaded center-cropped through GlideImageLoader.
                    if (thumb == null) {
                        Glide.with(context)
                                .load(R.drawable.videotemplate_img_placeholder)
                                .into(holder.iconView);
                    } else {
                        GlideImageLoader.bindImage(context,
                                ((VideoData) firstData).getThumb_url(),
                                holder.iconView,
                                new GlideOptions().centerCrop());
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (folderPaths == null || folderDatas == null) {
            return;
        }
        if (payloads.isEmpty()) {
            // With no payload, the base RecyclerView implementation runs the full two-argument
            // bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Payloads must be Strings, and only the first one is read. Any event other than
            // NOTIFY_COUNT leaves the row as it was.
            String event = (String) payloads.get(0);
            if (StringUtils.equalsIgnoreCase(event, NOTIFY_COUNT)) {
                String folderPath = folderPaths.get(position);
                List<BaseData> datas = folderDatas.get(folderPath);
                // Unlike the full bind, this path tolerates a folder that has no entry in
                // folderDatas.
                if (datas != null) {
                    holder.countView.setText(String.valueOf(datas.size()));
                }
            }
        }
    }

    /**
     * Caches the icon, name and count views so binding does no view lookups.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.folder_icon_iv);
            nameView = itemView.findViewById(R.id.folder_tv);
            countView = itemView.findViewById(R.id.base_folder_tv);
        }
    }
}
