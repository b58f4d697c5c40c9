/*
 * Lists map search results, each row showing a place's name, its distance with address, and its
 * phone, and dials that phone from the row's call icon. Items are appended by addData and removed
 * only by clear, and getDatas hands out the adapter's own list. A row tap goes to the
 * BaseReAdapter listener. A call-icon tap reads the row's phone and runs the CALL_PHONE permission
 * chain, which starts an ACTION_CALL intent when onGranted reports all permissions granted and
 * shows a toast when they are denied.
 */
package com.teltavik.rtd.lngh.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.c;
import com.c.a.i;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.activity.MapSearchListActivity;

import java.util.ArrayList;
import java.util.List;

public class MapSearchListAdapter extends BaseReAdapter {

    private List<MapSearchListActivity.MapItem> datas = new ArrayList<>();
    private Context mContext;

    public MapSearchListAdapter(Context context) {
        this.mContext = context;
    }

    public void clear() {
        if (this.datas != null) {
            this.datas.clear();
        }
        this.notifyDataSetChanged();

    }

    /**
     * Returns the live list, not a copy; changes made through it need a notify call before rows
     * update.
     */
    public List<MapSearchListActivity.MapItem> getDatas() {
        return datas;
    }

    @Override
    public int getItemCount() {
        if (datas != null && datas.size() > 0) {
            return datas.size();
        } else {
            return 0;
        }
    }

    public int getRealPosition(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getLayoutPosition();
        // There is no header here, so the layout position is the datas index directly.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int realPosition = getRealPosition(viewHolder);
        if (viewHolder instanceof ViewHolder) {
            ViewHolder h = (ViewHolder) viewHolder;
            h.home_name.setText(datas.get(realPosition).getName());
            String dis = datas.get(realPosition).getDistance();
            // Distance must be a numeric string; it is divided by 1000 and shown as km, so "1500"
            // displays as "1.5km | " plus the address, and "2000" as "2.0km" because float
            // formatting keeps one decimal.
            float disKm = Float.parseFloat(dis);
            disKm = disKm / 1000;
            String address = datas.get(realPosition).getAddress();
            h.home_dis_address.setText(disKm + "km | " + address);
            h.home_phone.setText(datas.get(realPosition).getPhone());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_list_map, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    /**
     * Appends to the current items rather than replacing them; call clear first to start a new
     * result set.
     */
    public void addData(List<MapSearchListActivity.MapItem> data) {
        this.datas.addAll(data);
        this.notifyDataSetChanged();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView home_name;
        private TextView home_dis_address;
        private TextView home_phone;
        private ImageView img_call;

        public ViewHolder(View itemView) {
            super(itemView);
            home_name = (TextView) itemView.findViewById(R.id.home_name);
            home_dis_address = (TextView) itemView.findViewById(R.id.home_dis_address);
            home_phone = (TextView) itemView.findViewById(R.id.home_phone);
            img_call = (ImageView) itemView.findViewById(R.id.img_call);
            // getPosition is taken when the row is tapped; mlistener must be set before then.
            itemView.setOnClickListener(v -> mlistener.onItemClick(itemView, getPosition()));

            img_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone number is read for the holder's position at tap time, not when the
                    // permission is granted, by which time the list may have changed.
                    final String phone = datas.get(getPosition()).getPhone();
                    i.a(mContext).a("android.permission.CALL_PHONE").a(new c() {
                        @Override
                        public void onGranted(List<String> grantPermissions, boolean isAll) {
                            // The call is only placed when every requested permission is granted;
                            // otherwise nothing happens here.
                            if (isAll) {
                                try {
                                    // Inside this block i names the Intent, shadowing the imported
                                    // class i.
                                    Intent i = new Intent(Intent.ACTION_CALL);
                                    i.setData(Uri.parse("tel:" + phone));
                                    mContext.startActivity(i);
                                } catch (SecurityException e) {
                                }

                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions, boolean never) {
                            // Both branches show the same toast; only when never is true is i.a
                            // also called with the denied permissions.
                            if (never) {
                                Toast.makeText(mContext, "获取打电话权限失败", Toast.LENGTH_SHORT).show();
                                i.a(mContext, deniedPermissions);
                            } else {
                                Toast.makeText(mContext, "获取打电话权限失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    });

                }
            });
        }
    }
}
