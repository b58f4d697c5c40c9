/*
 * Lists app update records, one row per item, showing the app name joined with the version and the
 * record's create time. The list comes from the constructor and is read directly, so it must be
 * non-null and changes to it appear only after a notify call. Each row click goes to mlistener
 * with the row position.
 */
package com.teltavik.rtd.lngh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.model.UpdateInfoResponseItemDTO;

import java.util.List;

public class UpdateInfoAdapter extends BaseReAdapter {

    /**
     * Held by reference, so the caller and the adapter share one list.
     */
    private List<UpdateInfoResponseItemDTO> datas;

    public UpdateInfoAdapter(List<UpdateInfoResponseItemDTO> datas) {
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_update, parent, false);
        UpViewHolder holder = new UpViewHolder(item);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only UpViewHolder.
        UpViewHolder viewHolder = (UpViewHolder) holder;
        // The version is appended straight after the app name with no separator, so a name "App"
        // and version "2.1" give "App2.1".
        StringBuilder sb = new StringBuilder(viewHolder.tv_update_info.getContext().getString(R.string.app_name));
        sb.append(datas.get(position).version);
        viewHolder.tv_update_info.setText(sb.toString());
        viewHolder.tv_update_time.setText(datas.get(position).create_time);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class UpViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_update_info, tv_update_time;

        public UpViewHolder(View itemView) {
            super(itemView);
            tv_update_info = (TextView) itemView.findViewById(R.id.tv_update_info);
            tv_update_time = (TextView) itemView.findViewById(R.id.tv_update_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mlistener.onItemClick(itemView, getPosition());
                }
            });
        }
    }
}
