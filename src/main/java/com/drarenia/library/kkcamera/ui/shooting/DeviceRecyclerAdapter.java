/*
 * Binds DeviceModel items to card views and forwards taps to one listener. A tap on the card
 * reports onItemClick, while the status text and the status icon both report onItemConnectClick,
 * each with the model and the position it was bound at. The whole list is replaced through
 * setNewData, which triggers a full rebind.
 */
package com.drarenia.library.kkcamera.ui.shooting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.entity.DeviceModel;

import java.util.List;

public class DeviceRecyclerAdapter extends RecyclerView.Adapter<DeviceRecyclerAdapter.DeviceViewHolder> {

    /**
     * Created from the first parent's context when first needed and reused for every later view
     * holder.
     */
    private LayoutInflater inflater;

    /**
     * Holds the list passed to setNewData. It is null until then, which getItemCount treats as an
     * empty list.
     */
    private List<DeviceModel> deviceModels;

    private OnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        return deviceModels == null ? 0 : deviceModels.size();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View root = inflater.inflate(R.layout.kkcamera_item_recycler_device, parent, false);

        return new DeviceViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {

        DeviceModel deviceModel = deviceModels.get(position);

        holder.iconImageView.setImageResource(deviceModel.getIconResId());

        holder.nameTextView.setText(deviceModel.getName());

        // The labels are prefixed to the model's stored Wi-Fi name and password text.
        holder.wifiNameTextView.setText("WIFI标识: " + deviceModel.getWifiName());

        holder.wifiPwdTextView.setText("WIFI密码: " + deviceModel.getWifiPwd());

        // Listeners are set again on every bind and capture that bind's model and position. With
        // no listener set, a tap does nothing.
        holder.containerCardView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(deviceModel, position);
            }
        });

        holder.statusTextView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemConnectClick(deviceModel, position);
            }
        });

        holder.statusImageView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemConnectClick(deviceModel, position);
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every row because no per-item changes are computed.
     */
    public void setNewData(List<DeviceModel> deviceModels) {
        this.deviceModels = deviceModels;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * In the picker screen, onItemClick opens a model's own screen and onItemConnectClick opens
     * the Wi-Fi settings.
     */
    public interface OnItemClickListener {
        void onItemClick(DeviceModel deviceModel, int position);

        void onItemConnectClick(DeviceModel deviceModel, int position);
    }

    /**
     * Finds every row view once, when the holder is created, so binding only has to set contents.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        CardView containerCardView;
        AppCompatImageView iconImageView;
        TextView nameTextView;
        TextView wifiNameTextView;
        TextView wifiPwdTextView;
        TextView guideTextView;
        AppCompatImageView statusImageView;
        TextView statusTextView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            containerCardView = itemView.findViewById(R.id.container_cardView);
            iconImageView = itemView.findViewById(R.id.icon_imageView);
            nameTextView = itemView.findViewById(R.id.name_textView);
            wifiNameTextView = itemView.findViewById(R.id.wifiName_textView);
            wifiPwdTextView = itemView.findViewById(R.id.wifiPwd_textView);
            guideTextView = itemView.findViewById(R.id.guide_textView);
            statusImageView = itemView.findViewById(R.id.status_imageView);
            statusTextView = itemView.findViewById(R.id.status_textView);
        }
    }
}
