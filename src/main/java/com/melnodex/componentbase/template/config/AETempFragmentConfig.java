/*
 * Two layout numbers for the template grid, set through Builder, which writes into one instance
 * and returns it from build(). AETempListFragment copies both values into its arguments.
 */
package com.melnodex.componentbase.template.config;

/**
 * 模板列表页配置: 图片宽高比与间距
 */
public class AETempFragmentConfig {
    /**
     * Width divided by height of each grid image. For example, 0.75 makes a 300-pixel-wide cell
     * 400 pixels tall.
     */
    private float imageRatio;
    /**
     * Gap in pixels between cells and at the grid edges. The list page truncates it to an int.
     */
    private float imageSpacing;

    public float getImageRatio() {
        return imageRatio;
    }

    public float getImageSpacing() {
        return imageSpacing;
    }

    public static class Builder {
        private final AETempFragmentConfig config = new AETempFragmentConfig();

        public Builder setImageRatio(float imageRatio) {
            config.imageRatio = imageRatio;
            return this;
        }

        public Builder setImageSpacing(float imageSpacing) {
            config.imageSpacing = imageSpacing;
            return this;
        }

        public AETempFragmentConfig build() {
            return config;
        }
    }
}
