/*
 * Feeds a RecyclerView grid of status thumbnails and adds a multi-select mode on top of it.
 * onBindViewHolder loads each file through a downscaled image request, sizes the row from the
 * item's ratio and shows the play icon for non-image items. Click and long-click handlers in
 * ViewHolder change the shared isSelectedMode flag and selectedStatusMap, then report through the
 * listener. A long click enters selection mode, later clicks toggle items, and clearSelectedStatus
 * leaves the mode once the map empties. Selection is kept both in the map and in each STATUS
 * item's selected flag.
 */
package com.elnoto.whatsappstatusaver.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.interfaces.OnImageStatusClickListener;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.elnoto.whatsappstatusaver.models.Type;
import com.elnoto.whatsappstatusaver.views.DynamicHeightImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {

    private Context context;
    public ArrayList<STATUS> list;
    /**
     * Set true by a long click and false only by clearSelectedStatus; while true, plain clicks
     * toggle selection instead of opening the item.
     */
    public boolean isSelectedMode = false;
    /**
     * Keys are adapter positions turned into strings, e.g. the third row is "2", so entries follow
     * row positions rather than item identity.
     */
    public HashMap<String, STATUS> selectedStatusMap = new HashMap<>();
    public OnImageStatusClickListener listener;

    public StatusAdapter(Context context, ArrayList<STATUS> list, OnImageStatusClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.image_row_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatusAdapter.ViewHolder holder, int position) {
        // Reads the item at the holder's current adapter position, while the selection check
        // further down uses the position argument.
        final STATUS status = list.get(holder.getAdapterPosition());

        // The file is decoded down to fit about 300 by 300 pixels, and a local thumbnail may be
        // shown first while the full decode runs.
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(status.getPath())))
                        .setResizeOptions(new ResizeOptions(300, 300))
                        .setLocalThumbnailPreviewsEnabled(true)
                        .build();

        // Any type other than IMAGE gets the play overlay.
        if (status.getType() == Type.IMAGE) {
            holder.videoPlayButton.setVisibility(View.GONE);
        } else {
            holder.videoPlayButton.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
        // Height follows the item's ratio: a width of 300 and a ratio of 1.5 give a height of 450.
        // The same params object goes to the selection overlay so it covers the thumbnail exactly.
        params.height = (int) (params.width * status.getRatio());
        holder.thumbImage.setLayoutParams(params);
        holder.selectedView.setLayoutParams(params);
        holder.thumbImage.setRatio(status.getRatio());
        holder.thumbImage.setImageRequest(imageRequest);

        // Recycled holders can still show another row's overlay, so every bind sets the overlay
        // from the map.
        if (isSelectedMode && selectedStatusMap.containsKey(String.valueOf(position))) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.selectedViewIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
            holder.selectedViewIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        DynamicHeightImageView thumbImage;
        RelativeLayout image_relative,selectedView;
        ImageView videoPlayButton,selectedViewIcon;

        ViewHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.thumb_image_view);
            image_relative=view.findViewById(R.id.image_relative);
            videoPlayButton = view.findViewById(R.id.iv_play);
            selectedViewIcon =  view.findViewById(R.id.iv_right);
            selectedView = view.findViewById(R.id.ll_right);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up on each click because the holder may now be bound to a different
                    // row than when the listener was attached.
                    final STATUS status = list.get(getAdapterPosition());
                    if (isSelectedMode) {
                        // Toggle: a row already in the map is deselected, otherwise it is added.
                        if (selectedStatusMap.containsKey(String.valueOf(getAdapterPosition()))) {
                            selectedView.setVisibility(View.GONE);
                            selectedViewIcon.setVisibility(View.GONE);
                            status.setStatusSelected(false);
                            selectedStatusMap.remove(String.valueOf(getAdapterPosition()));
                            // Removing the last selection ends selection mode; clearSelectedStatus
                            // rebinds every row and reports the empty map.
                            if (selectedStatusMap.size() == 0) {
                                clearSelectedStatus();
                            }
                        } else {
                            selectedView.setVisibility(View.VISIBLE);
                            selectedViewIcon.setVisibility(View.VISIBLE);
                            list.get(getAdapterPosition()).setStatusSelected(true);
                            selectedStatusMap.put(String.valueOf(getAdapterPosition()), status);
                        }
                        // Reported after every toggle, so the listener sees the map's new size.
                        listener.onStatusSelected(selectedStatusMap, getAdapterPosition());
                    } else
                        listener.onStatusClick(list, getAdapterPosition());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the first long click does anything; once in selection mode, long clicks
                    // are consumed and ignored. The listener hears of the long click before
                    // isSelectedMode turns true.
                    if (!isSelectedMode) {
                        listener.onStatusLongClick(list, getAdapterPosition());
                        isSelectedMode = true;
                        selectedView.setVisibility(View.VISIBLE);
                        selectedViewIcon.setVisibility(View.VISIBLE);
                        list.get(getAdapterPosition()).setStatusSelected(true);
                        if (!selectedStatusMap.containsKey(String.valueOf(getAdapterPosition()))) {
                            selectedStatusMap.put(String.valueOf(getAdapterPosition()), list.get(getAdapterPosition()));
                        }
                        listener.onStatusSelected(selectedStatusMap, getAdapterPosition());
                    }
                    // Returning true consumes the event, so the ordinary click handler does not
                    // also run for this press.
                    return true;
                }
            });
        }
    }

    /**
     * Leaves selection mode, empties the map and rebinds all rows so every overlay is hidden, then
     * reports the empty map with position 0.
     */
    public void clearSelectedStatus() {
        if (selectedStatusMap != null) {
            isSelectedMode = false;

            selectedStatusMap.clear();

            Log.e("SIZE::",String.valueOf(selectedStatusMap.size()));

            notifyDataSetChanged();
            listener.onStatusSelected(selectedStatusMap, 0);
        }
    }
}
