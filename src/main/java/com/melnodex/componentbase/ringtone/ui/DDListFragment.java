/*
 * Shows ringtone search results in a ListView and drives previews through the component's
 * RingtoneService. onCreateView wires the list, then starts one async search with the config
 * keyword. The converter turns the JSON body into RingItem objects, and these are appended to
 * rings. playingIndex links row taps to the adapter: it marks which row shows the pause label. A
 * tap on that row pauses it, and a tap on another row that has an MP3 URL plays that row.
 */
package com.melnodex.componentbase.ringtone.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.Request;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.ringtone.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 铃声列表页: 按搜索词从铃声服务器取歌曲; 点一行试听/暂停, 列表类型为 select 时每行有"使用"按钮
 */
public class DDListFragment extends Fragment {
    private DDListFragmentConfig config;
    /**
     * Shared by the click handler and RingAdapter. ListView positions index straight into it.
     */
    private final List<RingItem> rings = new ArrayList<>();
    private final RingAdapter adapter = new RingAdapter();
    /**
     * -1 means no row is marked as playing. Otherwise it holds the position last sent to
     * servicePlay.
     */
    private int playingIndex = -1;

    public static DDListFragment newInstance(DDListFragmentConfig config) {
        DDListFragment fragment = new DDListFragment();
        fragment.config = config;
        // 配置 (含选中回调) 无法存入 Bundle: 重建 Activity 时保留本实例, 恢复的页面仍有配置
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ringtone_fragment_dd_list, container, false);
        ListView listView = view.findViewById(R.id.dd_list_lv);
        TextView emptyView = view.findViewById(R.id.dd_list_empty_tv);
        // The ListView shows the empty view whenever the adapter has no rows, including while the
        // search is still running.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            RingItem ring = rings.get(position);
            // Tapping the playing row pauses rather than stops, and resets the index so that row
            // shows play again.
            if (position == playingIndex) {
                RingtoneComponent.Ins.service().servicePause();
                playingIndex = -1;
            } else if (ring.hasMP3Url()) {
                RingtoneComponent.Ins.service().servicePlay(ring.getMp3URL());
                playingIndex = position;
            }
            // Redraws the rows so each visible row re-reads playingIndex for its play or pause
            // label.
            adapter.notifyDataSetChanged();
        });
        // The converter builds the response itself: status 0, no message, and a null list when no
        // body bytes arrived. A missing body therefore reaches the callback as null data.
        Request request = new Request.Builder()
                .baseUrl(getString(R.string.server_ring_search))
                .params("keyword", config.getKeyword())
                .converter((data, req, charset) -> new ApiResponse<>(0, null,
                        data == null ? null : GsonUtils.jsonToList(new String(data, Charset.forName(charset)), RingItem.class)))
                .build();
        HttpCall.<List<RingItem>>create(request).enqueue(response -> {
            // Null data switches the empty view to the failure text. Otherwise the normal empty
            // text is set, which shows only if the result list is empty.
            if (response.getData() == null) {
                emptyView.setText(R.string.ringtone_dd_list_failed);
                return;
            }
            emptyView.setText(R.string.ringtone_dd_list_empty);
            rings.addAll(response.getData());
            adapter.notifyDataSetChanged();
        });
        return view;
    }

    private class RingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rings.size();
        }

        @Override
        public Object getItem(int position) {
            return rings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row view when the ListView offers one.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_item_dd_list, parent, false);
            }
            RingItem ring = rings.get(position);
            ((TextView) view.findViewById(R.id.ring_name_tv)).setText(ring.name);
            ((TextView) view.findViewById(R.id.ring_artist_tv)).setText(ring.artist);
            ((TextView) view.findViewById(R.id.ring_play_tv)).setText(position == playingIndex
                    ? R.string.ringtone_dd_list_pause : R.string.ringtone_dd_list_play);
            View select = view.findViewById(R.id.ring_select_tv);
            // Evaluated on every bind, so recycled rows pick up the current list type.
            select.setVisibility("select".equals(config.getListType()) ? View.VISIBLE : View.GONE);
            // Re-set on each bind because views are recycled, capturing this row's position and
            // item. With list type "select", the config must carry a select listener, since the
            // tap calls it without a null check.
            select.setOnClickListener(v -> config.getOnSelectClickListener().onSelectClick(position, ring));
            return view;
        }
    }
}
