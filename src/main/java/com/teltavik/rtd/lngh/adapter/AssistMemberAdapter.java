/*
 * Lists assist members in a RecyclerView with an optional header row, then either a row per member
 * or a single no-data row, then a footer showing the count given to the constructor. getItemCount
 * reserves two extra rows, or three when empty, and getItemViewType maps positions onto the four
 * row kinds. onCreateViewHolder builds the matching holder and onBindViewHolder fills it, shifting
 * member indexes by one through getRealPosition when a header is set. With a header and two
 * members there are four rows: 0 header, 1 and 2 members, 3 footer. Member taps go to the listener
 * from BaseReAdapter.
 */
package com.teltavik.rtd.lngh.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.model.QueryAssistMemberItemResponseDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssistMemberAdapter extends BaseReAdapter{

    /**
     * These values double as view types; TYPE_HEADER's value 0 is also compared against the
     * position in getItemViewType, since the header can only be row 0.
     */
    private static final int TYPE_HEADER = 0;
    private static final int HAS_DATA = 1;
    private static final int NO_DATA = 2;
    private static final int TYPE_FOOTER = 3;

    private List<QueryAssistMemberItemResponseDTO> datas = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;
    /**
     * Raw count text for the footer; the footer views stay as inflated when it is empty or "0".
     */
    private String count;

    public AssistMemberAdapter(String count){
        this.count = count;
    }

    /**
     * Colours the characters from index 3 to 3 + countLength red, so the count is expected to
     * begin at index 3 of the text; for count "12" the span covers indexes 3 to 5, exclusive.
     * SPAN_INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start but not at its
     * end.
     */
    private SpannableString getContent(String all, int countLength) {
        SpannableString spannableString = new SpannableString(all);
        //第一个位置：字体颜色  第二个：开始位置 第三个：结束位置 第四个标记跨度的行为
        //ForegroundColorSpan为字体颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#c40d0d"));
        spannableString.setSpan(foregroundColorSpan, 3, 3+countLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;

    }


    @Override
    public int getItemCount() {
        // Empty gives header slot, one no-data row and footer, 3 rows; otherwise members plus
        // header slot and footer, so 5 members give 7.
        return datas.size() == 0 ? datas.size() + 3 : datas.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = getItemCount();
        // The last position is the footer whatever the data, so this check comes before the header
        // and data checks.
        if (position + 1 == itemCount) {
            return TYPE_FOOTER;
        } else {
            if (mHeaderView == null) {
                if (datas.size() == 0) {
                    return NO_DATA;
                } else {
                    return HAS_DATA;
                }
            } else {
                if (position == TYPE_HEADER) {
                    return TYPE_HEADER;
                } else {
                    if (datas.size() == 0) {
                        return NO_DATA;
                    } else {
                        return HAS_DATA;
                    }
                }
            }
        }
    }

    public class AmViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_am_time;
        private TextView tv_am_name;
        private TextView tv_am_phone;

        public AmViewHolder(final View itemView) {
            super(itemView);
            tv_am_time = (TextView) itemView.findViewById(R.id.tv_am_time);
            tv_am_name = (TextView) itemView.findViewById(R.id.tv_am_name);
            tv_am_phone = (TextView) itemView.findViewById(R.id.tv_am_phone);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is the adapter position including the header row, not the index
                    // into datas; mlistener must be set before a tap or this throws.
                    mlistener.onItemClick(itemView, getPosition());
                }
            });
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public class NoneViewHolder extends RecyclerView.ViewHolder {
        TextView tv_no_data_hint;
        public NoneViewHolder(final View itemView) {
            super(itemView);
            tv_no_data_hint = (TextView) itemView.findViewById(R.id.tv_no_data_hint);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_assist_bottom;
        private TextView tv_assist_count;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ll_assist_bottom = (LinearLayout) itemView.findViewById(R.id.ll_assist_bottom);
            tv_assist_count = (TextView) itemView.findViewById(R.id.tv_assist_count);
        }
    }

    public int getRealPosition(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getLayoutPosition();
        // Undoes the header offset: with a header, layout position 1 is datas index 0.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }else if (getItemViewType(position) == TYPE_FOOTER) {
            FooterViewHolder h = (FooterViewHolder) viewHolder;
            // The footer is only filled when a non-zero count was given; the "X" in the string
            // resource is replaced by the count, which getContent then colours.
            if (!TextUtils.isEmpty(count) && !count.equals("0")) {
                h.ll_assist_bottom.setVisibility(View.VISIBLE);
                String s = h.tv_assist_count.getContext().getString(R.string.verifying_protocol_16);
                s = s.replace("X", count);
                h.tv_assist_count.setText(getContent(s, count.length()));
            }
        } else if (viewHolder instanceof AmViewHolder){
            int realPosition = getRealPosition(viewHolder);

            AmViewHolder h = (AmViewHolder) viewHolder;
            // time_line is parsed as yyyyMMddHHmmss and shown as yyyy-MM-dd HH:mm:ss; both formats
            // are built anew on each bind.
            SimpleDateFormat simpleConvertDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat simpleDisplayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date date = simpleConvertDateFormat.parse(datas.get(realPosition).time_line);
                String time = simpleDisplayDateFormat.format(date);
                h.tv_am_time.setText(time);
            } catch (ParseException e) {
                e.printStackTrace();
                h.tv_am_time.setText(datas.get(realPosition).time_line);
            }
            h.tv_am_name.setText(datas.get(realPosition).name);
            h.tv_am_phone.setText(datas.get(realPosition).phone_number);
        }else if (viewHolder instanceof NoneViewHolder){
            NoneViewHolder h = (NoneViewHolder) viewHolder;
            h.tv_no_data_hint.setText(h.tv_no_data_hint.getContext().getString(R.string.help_verify_none));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            holder = new HeaderHolder(mHeaderView);
            return holder;
        }else if(viewType == TYPE_FOOTER) {
            // Each footer holder inflates its own view; mFooterView keeps only the most recently
            // created one.
            mFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_footer_view, parent, false);
            return new FooterViewHolder(mFooterView);
        }else{
            switch (viewType) {
                case HAS_DATA:
                    holder = new AmViewHolder(LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.list_item_assist_member, parent, false));
                    break;
                case NO_DATA://无数据
                    holder = new NoneViewHolder(LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.item_list_ass_none, parent, false));
                    break;
                // Unknown view types fall back to the no-data row rather than returning null.
                default:
                    holder = new NoneViewHolder(LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.item_list_ass_none, parent, false));
                    break;
            }
            return holder;
        }
    }

    /**
     * Clears, then copies in the new members before redrawing everything, so row count and types
     * are recomputed; passing null throws from addAll.
     */
    public void setData(List<QueryAssistMemberItemResponseDTO> datas) {
        if (this.datas != null) {
            this.datas.clear();
        }
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * Redraws all rows: getItemCount does not change when a header is added, but row 0 becomes it.
     */
    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        notifyDataSetChanged();
    }
}
