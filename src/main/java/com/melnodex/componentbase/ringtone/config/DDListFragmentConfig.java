/*
 * Settings for the ringtone list page, read-only from outside and filled through Builder. Builder
 * writes straight into one config object, so build() returns that same instance each time, and
 * setter calls made after build still change it.
 */
package com.melnodex.componentbase.ringtone.config;

/**
 * 铃声列表页配置: 搜索词, 列表类型, 选中回调 (来源不用)
 */
public class DDListFragmentConfig {
    private String keyword;
    /**
     * The list page compares this with "select". Any other value, including null, hides the
     * per-row select button.
     */
    private String listType;
    private OnSelectClickListener onSelectClickListener;

    public String getKeyword() {
        return keyword;
    }

    public String getListType() {
        return listType;
    }

    public OnSelectClickListener getOnSelectClickListener() {
        return onSelectClickListener;
    }

    /**
     * Called when a row's select button is tapped, with the row position and that row's item.
     */
    public interface OnSelectClickListener {
        void onSelectClick(int index, IRingData data);
    }

    public static class Builder {
        private final DDListFragmentConfig config = new DDListFragmentConfig();

        public Builder setFrom(String from) {
            return this;
        }

        public Builder setKeyword(String keyword) {
            config.keyword = keyword;
            return this;
        }

        public Builder setListType(String listType) {
            config.listType = listType;
            return this;
        }

        public Builder setOnSelectClickListener(OnSelectClickListener onSelectClickListener) {
            config.onSelectClickListener = onSelectClickListener;
            return this;
        }

        public DDListFragmentConfig build() {
            return config;
        }
    }
}
