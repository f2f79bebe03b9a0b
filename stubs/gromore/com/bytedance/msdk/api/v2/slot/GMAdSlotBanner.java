// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.slot;

/**
 * Banner 广告位设置：替身只用到图片尺寸（dp），其余设置项仅为与调用方一致而保留
 */
public class GMAdSlotBanner {
    private int width;
    private int height;

    public int getImageAdWidth() {
        return width;
    }

    public int getImageAdHeight() {
        return height;
    }

    public static class Builder {
        private final GMAdSlotBanner slot = new GMAdSlotBanner();

        public Builder setBannerSize(int bannerSize) {
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setAllowShowCloseBtn(boolean allow) {
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            return this;
        }

        public GMAdSlotBanner build() {
            return slot;
        }
    }
}
