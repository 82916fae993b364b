/*
 * Binds saved track records to list rows. Each row shows a name or a start-time label, the end
 * time, the duration, the distance and the average speed. Taps on the row and on its menu icon are
 * passed to a Listener together with the record and its position. Each holder remembers the
 * position it was last bound at, and onClick uses that position to look up the record.
 */
package com.dravetix.gpstesttools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.net.TimeUtils;
import com.dravetix.gpstesttools.sqlite.TrackLite;
import com.dravetix.gpstesttools.util.PublicUtil;

import java.util.List;

public class TrackRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TrackLite> datas;
    /**
     * Called from click handling without a null check, so a non-null listener must be passed to
     * the constructor.
     */
    private Listener listener;

    public TrackRecordAdapter(Context context, List<TrackLite> datas, Listener listener) {
        this.context = context;
        this.datas = datas;
        this.listener = listener;
    }

    public TrackRecordAdapter setDatas(List<TrackLite> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<TrackLite> getDatas() {
        return datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_track_record, parent, false);
        return new TrackRecordAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TrackRecordAdapter.ViewHolder myHolder = (TrackRecordAdapter.ViewHolder) holder;
        TrackLite trackLite = datas.get(position);
        // Clicks use this stored value rather than the adapter position, so it is only as current
        // as the holder's last bind.
        myHolder.position = position;
        // Treated as milliseconds, as the hour conversion below shows.
        long time = trackLite.getEndTime() - trackLite.getStartTime();
        // A renamed record shows only its custom name, in the end-time view, with the start label
        // hidden. Otherwise the label is "线路_" followed by the start stamp in yyyyMMddHHmm.
        if (trackLite.isRename()) {
            myHolder.tvStartTime.setVisibility(View.GONE);
            myHolder.tvEndTime.setText(trackLite.getName());
        } else {
            myHolder.tvStartTime.setVisibility(View.VISIBLE);
            myHolder.tvStartTime.setText("线路_" + TimeUtils.dateToString(trackLite.getStartTime(), "yyyyMMddHHmm"));
            myHolder.tvEndTime.setText(TimeUtils.dateToString(trackLite.getEndTime(), "yyyy-MM-dd HH:mm"));
        }

        myHolder.tvDuration.setText("时长：" + TimeUtils.getGapTime(time));
        // The distance is printed as stored, followed by a KM suffix.
        myHolder.tvDistance.setText("长度：" + trackLite.getDistance() + "KM");

        // Converts km per millisecond to km per hour. For example, 5 km over 1,800,000 ms gives
        // 3,600,000 / 1,800,000 × 5 = 10, which is then passed to PublicUtil.round with 3.
        double value = 60 * 60 * 1000.0 / time * trackLite.getDistance();
        value = PublicUtil.round(value, 3);
        myHolder.tvAverage.setText("均速：" + value + "KM/H");
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemRoot;
        private ImageView ivMenu;
        private TextView tvStartTime;
        private TextView tvEndTime;
        private TextView tvDuration;
        private TextView tvDistance;
        private TextView tvAverage;
        public int position;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivMenu = itemView.findViewById(R.id.ivMenu);
            tvStartTime = itemView.findViewById(R.id.tvStartTime);
            tvEndTime = itemView.findViewById(R.id.tvEndTime);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            tvAverage = itemView.findViewById(R.id.tvAverage);
            itemRoot = itemView.findViewById(R.id.itemRoot);

            itemRoot.setOnClickListener(this);
            ivMenu.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itemRoot:
                    // Both cases read the record from the current list at the stored position, so
                    // a list replaced without a rebind can return a different record.
                    listener.onSelect(position, datas.get(position));
                    break;
                case R.id.ivMenu:
                    listener.onMenu(position, datas.get(position), v);
                    break;
            }
        }
    }

    /**
     * Callbacks for row selection and for the menu icon; onMenu also receives the tapped icon view
     * as the anchor.
     */
    public interface Listener {
        void onSelect(int position, TrackLite trackLite);

        void onMenu(int position, TrackLite trackLite, View anchor);
    }
}
