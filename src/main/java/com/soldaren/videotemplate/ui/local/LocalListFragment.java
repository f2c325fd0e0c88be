/*
 * Shows a three-column grid of local media items and works in LIST mode (tap opens the detail
 * screen) or SELECT mode (tap selects, with a confirm button). newInstance cannot put the item
 * lists into the Bundle, so it parks them in static SparseArrays under a fresh id and stores only
 * the id. onCreate takes the lists out under that id and deletes the entries. justLookAtMode (all,
 * videos only or pictures only) is kept in step across the field, the two check boxes and
 * LocalDataAdapter. The host drives loading by calling onLoadStart, then appendData for each
 * batch, then onLoadFinish or updateEmptyPrompt. selectedList is the same list the adapter marks
 * selections in, and updateConfirmText reads it to show the count.
 */
package com.soldaren.videotemplate.ui.local;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.ui.view.recycler.SafeGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.BaseData;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.ui.videodetail.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;


@StatisticsPage("本地文件列表")
public class LocalListFragment extends BaseFragment {
    private static final String TAG = "LocalListFragment";
    /**
     * Number of grid columns.
     */
    private static final int SPAN_COUNT = 3;

    private static final String KEY_OBJECT_IDENTIFY = "key_object_identify";
    private static final String KEY_FOLDER_PATH = "key_folder_path";
    private static final String KEY_JUST_LOOK_AT_ONE_DATA ="key_just_look_at_one_data";
    private static final String KEY_TAG = "key_tag";

    /**
     * Starts at 1 and is shared by every instance in the process. getAndIncrement hands each
     * newInstance call its own id, even across threads.
     */
    private static AtomicInteger identifierCounter = new AtomicInteger(1);
    /**
     * Holds the lists from newInstance until onCreate. If no entry exists for an id, for example
     * after the static state was lost, onCreate falls back to empty lists.
     */
    private static SparseArray<ArrayList<BaseData>> pendingDatas = new SparseArray<>();
    private static SparseArray<ArrayList<BaseData>> pendingSelectedDatas = new SparseArray<>();


    private LocalDataOption option;
    private LocalDataAdapter adapter;

    private RecyclerView recyclerView;
    private View emptyPromptView;
    private TextView emptyPromptText;
    private RelativeLayout bottomLayout;
    private AppCompatCheckBox videoCheckBox;
    private AppCompatCheckBox picCheckBox;
    private TextView confirmText;

    private String folderPath;

    // One of LocalDataAdapter.LOOK_AT_TYPE_ALL, _VIDEO (videos only) or _PIC (pictures only)
    private int justLookAtMode = LocalDataAdapter.LOOK_AT_TYPE_ALL;
    /**
     * A list owned by this fragment: a copy of the passed items, later extended by appendData.
     */
    private ArrayList<BaseData> dataList = null;
    /**
     * The same instance handed to the adapter, so selections made in the grid appear here
     * directly.
     */
    private ArrayList<BaseData> selectedList = null;

    /**
     * True only between onCreateView and onDestroyView, so callers can tell whether the views
     * exist.
     */
    private boolean hasInit = false;
    /**
     * While true, setupViews leaves the empty prompt alone so a scan still running is not shown as
     * "nothing found".
     */
    private boolean loading = false;

    /**
     * Matches the tag stored by newInstance; a null tag or bundle never matches.
     */
    public static boolean equalsByTag(String curTag, Bundle bundle) {
        if (curTag == null || bundle == null) {
            return false;
        } else {
            String argumentTag = bundle.getString(KEY_TAG);
            return curTag.equals(argumentTag);
        }
    }

    public static LocalListFragment newInstance(LocalDataOption option,
                                                int justLookAtOneData,
                                                @Nullable String folderPath,
                                                String tag,
                                                ArrayList<BaseData> mediaDatas,
                                                ArrayList<BaseData> selectedDatas) {
        int identifier = identifierCounter.getAndIncrement();
        pendingDatas.put(identifier, mediaDatas);
        pendingSelectedDatas.put(identifier, selectedDatas);

        Bundle argument = new Bundle();
        argument.putInt(KEY_OBJECT_IDENTIFY, identifier);
        // This literal key must match the one read in onCreate.
        argument.putParcelable("key_local_data_option", option);
        argument.putInt(KEY_JUST_LOOK_AT_ONE_DATA, justLookAtOneData);
        argument.putString(KEY_FOLDER_PATH, folderPath);
        argument.putString(KEY_TAG, tag);

        LocalListFragment fragment = new LocalListFragment();
        fragment.setArguments(argument);

        return fragment;
    }

    public int getJustLookAtOneData() {
        return justLookAtMode;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * Redraws only the check state of every item through the NOTIFY_CHECK payload. The confirm
     * text is updated only once the views and the option exist.
     */
    public void notifySelectDatas() {
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), LocalDataAdapter.NOTIFY_CHECK);
        }
        if (selectedList != null && confirmText != null && option != null) {
            updateConfirmText();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed non-null, so the fragment must be created through newInstance. A
        // missing option falls back to the defaults.
        option = getArguments().getParcelable("key_local_data_option");
        if (option == null) {
            option = new LocalDataOption();
        }
        // A missing argument reads as 0.
        justLookAtMode = getArguments().getInt(KEY_JUST_LOOK_AT_ONE_DATA);
        folderPath = getArguments().getString(KEY_FOLDER_PATH);
        int identifier = getArguments().getInt(KEY_OBJECT_IDENTIFY);
        // Each entry is removed straight after it is read, so it is consumed once and the static
        // arrays do not keep lists for finished fragments.
        ArrayList<BaseData> tempDatas = pendingDatas.get(identifier);
        pendingDatas.remove(identifier);
        selectedList = pendingSelectedDatas.get(identifier);
        pendingSelectedDatas.remove(identifier);
        if (tempDatas == null) {
            dataList = new ArrayList<>();
        } else {
            dataList = new ArrayList<>(tempDatas);
        }
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.videotemplate_fragment_local_list, container, false);
        recyclerView = rootView.findViewById(R.id.list_rv);
        emptyPromptView = rootView.findViewById(R.id.empty_prompt_rl);
        emptyPromptText = rootView.findViewById(R.id.empty_prompt_tv);
        bottomLayout = rootView.findViewById(R.id.bottom_rl);
        videoCheckBox = rootView.findViewById(R.id.just_look_at_video_rb);
        picCheckBox = rootView.findViewById(R.id.just_look_at_pic_rb);
        confirmText = rootView.findViewById(R.id.confirm_tv);

        setupViews();

        // Set after setupViews so isHasInit never reports true while the views are
        // half-configured.
        hasInit = true;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // The adapter is cleaned up with the views, and hasInit drops so callers stop treating
            // the views as present.
            adapter.destroy();
        }
        hasInit = false;
    }

    /**
     * Can be called before the views exist; the stored mode is then applied in setupViews. Once
     * the listeners are attached, setting the boxes runs them too, and they apply the same mode
     * again.
     */
    public void setJustLookAtOneData(int mode) {
        justLookAtMode = mode;
        if (adapter != null) {
            adapter.setJustLookAtOneData(justLookAtMode);
        }
        if (videoCheckBox != null) {
            videoCheckBox.setChecked(justLookAtMode == LocalDataAdapter.LOOK_AT_TYPE_VIDEO);
        }
        if (picCheckBox != null) {
            picCheckBox.setChecked(justLookAtMode == LocalDataAdapter.LOOK_AT_TYPE_PIC);
        }
    }

    private void setupViews() {
        // Hidden by default; the switches below decide whether to show it.
        bottomLayout.setVisibility(View.GONE);

        switch (option.pageType) {
            case LIST:
                adapter = new LocalDataAdapter(mActivity, false, selectedList, option.selectMaxSize);
                confirmText.setVisibility(View.GONE);
                break;
            case SELECT:
                adapter = new LocalDataAdapter(mActivity, true, selectedList, option.selectMaxSize);
                updateConfirmText();
                // With a single selection, tapping an item finishes at once (see
                // ItemClickListener), so neither the bar nor the confirm button is shown.
                if (option.selectMaxSize == 1) {
                    bottomLayout.setVisibility(View.GONE);
                    confirmText.setVisibility(View.GONE);
                } else {
                    confirmText.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        // Runs after the page-type switch, so the 252 case shows the bar with both check boxes
        // whatever the page type set before.
        switch (option.dataType) {
            case 252:
                emptyPromptText.setText("没有找到本地图片和视频");
                videoCheckBox.setVisibility(View.VISIBLE);
                picCheckBox.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            case LocalDataOption.DATA_TYPE_PIC:
                emptyPromptText.setText("没有找到本地图片");
                videoCheckBox.setVisibility(View.GONE);
                picCheckBox.setVisibility(View.GONE);
                break;
            case LocalDataOption.DATA_TYPE_VIDEO:
                emptyPromptText.setText("没有找到本地视频");
                videoCheckBox.setVisibility(View.GONE);
                picCheckBox.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        if (!loading) {
            emptyPromptView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        }

        // The boxes are set before their listeners are attached, so this initial state does not
        // trigger mode changes.
        videoCheckBox.setChecked(justLookAtMode == LocalDataAdapter.LOOK_AT_TYPE_VIDEO);
        picCheckBox.setChecked(justLookAtMode == LocalDataAdapter.LOOK_AT_TYPE_PIC);
        adapter.setJustLookAtOneData(justLookAtMode);
        adapter.setData(dataList);

        adapter.setOnItemClickListener(new ItemClickListener());
        adapter.setOnSelectChangedListener(new SelectChangedListener());
        SafeGridLayoutManager gridLayoutManager = new SafeGridLayoutManager(mActivity, SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Leaves a 1dp gap both horizontally and vertically between cells.
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(1.0f), DensityUtils.dp2px(1.0f)));

        recyclerView.setAdapter(adapter);

        // Checking one box unchecks the other. When that happens, the other box's listener sees
        // this box already checked, so it does not reset the mode to LOOK_AT_TYPE_ALL.
        videoCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Guards against a callback arriving after the view references were cleared.
            if (videoCheckBox == null || picCheckBox == null) {
                return;
            }
            if (isChecked) {
                picCheckBox.setChecked(false);
                justLookAtMode = LocalDataAdapter.LOOK_AT_TYPE_VIDEO;
                adapter.setJustLookAtOneData(justLookAtMode);
            }
            // A box unchecked by the user with the other box clear means no filter, so the mode
            // returns to LOOK_AT_TYPE_ALL.
            if (!isChecked && !picCheckBox.isChecked()) {
                justLookAtMode = LocalDataAdapter.LOOK_AT_TYPE_ALL;
                adapter.setJustLookAtOneData(justLookAtMode);
            }
        });
        picCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (videoCheckBox == null || picCheckBox == null) {
                return;
            }
            if (isChecked) {
                videoCheckBox.setChecked(false);
                justLookAtMode = LocalDataAdapter.LOOK_AT_TYPE_PIC;
                adapter.setJustLookAtOneData(justLookAtMode);
            }
            if (!isChecked && !videoCheckBox.isChecked()) {
                justLookAtMode = LocalDataAdapter.LOOK_AT_TYPE_ALL;
                adapter.setJustLookAtOneData(justLookAtMode);
            }
        });
        // The selection is finished only when the host is a LocalDataActivity; otherwise the tap
        // does nothing.
        confirmText.setOnClickListener((v -> {
            if (mActivity instanceof LocalDataActivity) {
                ((LocalDataActivity) mActivity).selectFinish();
            }
        }));
    }

    private void updateConfirmText() {
        // No selection disables the button. With a positive limit the label shows a count, for
        // example 2 of 9 gives "(2/9)"; a limit of 0 or less shows no count.
        if (selectedList.size() == 0) {
            confirmText.setEnabled(false);
            confirmText.setText("完成");
        } else {
            confirmText.setEnabled(true);
            if (option.selectMaxSize > 0) {
                confirmText.setText(String.format(Locale.getDefault(),
                        "完成(%d/%d)", selectedList.size(), option.selectMaxSize));
            } else {
                confirmText.setText("完成");
            }
        }
    }

    private class SelectChangedListener implements LocalDataAdapter.OnSelectChangedListener {
        @Override
        public void onSelectChanged(int position) {
            if (confirmText != null && selectedList != null) {
                updateConfirmText();
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (dataList == null || adapter == null) {
                return;
            }
            switch (option.pageType) {
                case LIST:
                    ArrayList<BaseData> displayDatas =
                            (getJustLookAtOneData() == LocalDataAdapter.LOOK_AT_TYPE_VIDEO)
                                    && adapter.getVideoDatas() != null ?
                                    adapter.getVideoDatas() :
                                    (getJustLookAtOneData() == LocalDataAdapter.LOOK_AT_TYPE_PIC)
                                            && adapter.getPicDatas() != null ?
                                            adapter.getPicDatas() : dataList;
                    VideoDetailActivity.startWithCast(mActivity, position, displayDatas);
                    break;
                case SELECT:
                    ArrayList<BaseData> selectedDatas;
                    if ((getJustLookAtOneData() == LocalDataAdapter.LOOK_AT_TYPE_VIDEO)
                            && adapter.getVideoDatas() != null) {
                        selectedDatas = adapter.getVideoDatas();
                    } else if ((getJustLookAtOneData() == LocalDataAdapter.LOOK_AT_TYPE_PIC)
                            && adapter.getPicDatas() != null) {
                        selectedDatas = adapter.getPicDatas();
                    } else {
                        selectedDatas = dataList;
                    }
                    // Single selection replaces the selection with the tapped item and clicks
                    // confirm to finish straight away. An out-of-range position falls through to
                    // the detail screen instead.
                    if (option.selectMaxSize == 1) {
                        if (selectedDatas != null && position < selectedDatas.size()) {
                            selectedList.clear();
                            selectedList.add(selectedDatas.get(position));
                            confirmText.performClick();
                            return;
                        }
                    }
                    VideoDetailActivity.startWithCast(mActivity, position, selectedDatas);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * total is not used; the prompt is hidden until loading ends.
     */
    void onLoadStart(int total) {
        if (emptyPromptView != null) {
            emptyPromptView.setVisibility(View.GONE);
        }
        loading = true;
    }


    /**
     * With a folder set, only items whose parent directory equals folderPath, ignoring case, are
     * kept. Items without a path, including anything that is not a VideoData, are dropped.
     */
    void appendData(ArrayList<BaseData> datas, int total, int count) {
        if (adapter == null || dataList == null || datas == null) {
            return;
        }
        if (folderPath != null) {
            ArrayList<BaseData> tempDatas = new ArrayList<>();
            for (BaseData data : datas) {
                String dataFolderPath = getFolderPath(data);
                if (dataFolderPath != null && dataFolderPath.equalsIgnoreCase(folderPath)) {
                    tempDatas.add(data);
                }
            }
            datas = tempDatas;
        }
        dataList.addAll(datas);
        adapter.addData(datas);
        // The range is computed after addData. For example, 10 items plus a batch of 3 gives a
        // count of 13, so 3 items are inserted from position 10.
        adapter.notifyItemRangeInserted(adapter.getItemCount() - datas.size(), datas.size());
    }

    void onLoadFinish(String info, int resultCode) {
        // Only clears the flag; showing the empty prompt is left to updateEmptyPrompt.
        loading = false;
    }

    void updateEmptyPrompt() {
        if (dataList != null) {
            if (emptyPromptView != null) {
                // Unlike setupViews, this ignores the loading flag and then clears it, so it is
                // the call that settles the prompt once scanning ends.
                emptyPromptView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
        loading = false;
    }

    /**
     * Returns the parent directory with its trailing slash, for example "/sdcard/DCIM/a.mp4" gives
     * "/sdcard/DCIM/", so folderPath must use the same form to match. Returns null for a
     * non-VideoData item, an empty path or a path with no slash.
     */
    private String getFolderPath(BaseData data) {
        String filePath = null;
        if (data instanceof VideoData) {
            filePath = ((VideoData) data).getPath();
        }
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }
        int endMark = filePath.lastIndexOf("/");
        if (endMark < 0) {
            return null;
        }
        return filePath.substring(0, endMark+1);
    }

}
