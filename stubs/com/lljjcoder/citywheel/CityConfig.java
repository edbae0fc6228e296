// Stand-in for the city picker library com.lljjcoder (citypickerview), which no registry serves:
// the settings of CityPickerView, made with CityConfig.Builder. Colours are "#RRGGBB" strings and text
// sizes are in sp.
package com.lljjcoder.citywheel;

/**
 * Holds the picker settings as a builder: each Builder setter stores one value and returns the
 * builder so calls can be chained, build() wraps that same Builder without copying it, and every
 * getter reads from it, so a setter called on the Builder after build() still changes the built
 * CityConfig. The defaults give three wheels, all cyclic, five visible items, no Hong Kong, Macao
 * and Taiwan, and no starting place, so the picker starts at its first entries.
 */
public class CityConfig {

    /** How many wheels: province only, province and city, or province, city and district. */
    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    private final Builder b;

    private CityConfig(Builder builder) {
        b = builder;
    }

    public String getTitle() { return b.title; }
    public int getTitleTextSize() { return b.titleTextSize; }
    public String getTitleTextColor() { return b.titleTextColor; }
    public String getTitleBackgroundColor() { return b.titleBackgroundColor; }
    public String getConfirmTextColor() { return b.confirmTextColor; }
    public String getConfirmText() { return b.confirmText; }
    public int getConfirmTextSize() { return b.confirmTextSize; }
    public String getCancelTextColor() { return b.cancelTextColor; }
    public String getCancelText() { return b.cancelText; }
    public int getCancelTextSize() { return b.cancelTextSize; }
    public WheelType getWheelType() { return b.wheelType; }
    public boolean isShowBackground() { return b.showBackground; }
    public int getVisibleItems() { return b.visibleItems; }
    public String getDefaultProvinceName() { return b.province; }
    public String getDefaultCityName() { return b.city; }
    public String getDefaultDistrict() { return b.district; }
    public boolean isProvinceCyclic() { return b.provinceCyclic; }
    public boolean isCityCyclic() { return b.cityCyclic; }
    public boolean isDistrictCyclic() { return b.districtCyclic; }
    public boolean isDrawShadows() { return b.drawShadows; }
    public String getLineColor() { return b.lineColor; }
    public int getLineHeigh() { return b.lineHeigh; }
    public boolean isShowGAT() { return b.showGAT; }

    public static class Builder {

        private String title = "选择地区";
        private int titleTextSize = 18;
        private String titleTextColor = "#585858";
        private String titleBackgroundColor = "#E9E9E9";
        private String confirmTextColor = "#0000FF";
        private String confirmText = "确定";
        private int confirmTextSize = 16;
        private String cancelTextColor = "#000000";
        private String cancelText = "取消";
        private int cancelTextSize = 16;
        private WheelType wheelType = WheelType.PRO_CITY_DIS;
        private boolean showBackground = true;
        private int visibleItems = 5;
        private String province;
        private String city;
        private String district;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private boolean drawShadows = true;
        private String lineColor = "#C7C7C7";
        private int lineHeigh = 3;
        private boolean showGAT = false;

        public Builder() {
        }

        public Builder title(String title) { this.title = title; return this; }
        public Builder titleTextSize(int size) { this.titleTextSize = size; return this; }
        public Builder titleTextColor(String color) { this.titleTextColor = color; return this; }
        public Builder titleBackgroundColor(String color) { this.titleBackgroundColor = color; return this; }
        /** Spelt so in the library. */
        public Builder confirTextColor(String color) { this.confirmTextColor = color; return this; }
        public Builder confirmText(String text) { this.confirmText = text; return this; }
        public Builder confirmTextSize(int size) { this.confirmTextSize = size; return this; }
        public Builder cancelTextColor(String color) { this.cancelTextColor = color; return this; }
        public Builder cancelText(String text) { this.cancelText = text; return this; }
        public Builder cancelTextSize(int size) { this.cancelTextSize = size; return this; }
        public Builder setCityWheelType(WheelType type) { this.wheelType = type; return this; }
        public Builder showBackground(boolean show) { this.showBackground = show; return this; }
        public Builder visibleItemsCount(int count) { this.visibleItems = count; return this; }
        public Builder province(String province) { this.province = province; return this; }
        public Builder city(String city) { this.city = city; return this; }
        public Builder district(String district) { this.district = district; return this; }
        public Builder provinceCyclic(boolean cyclic) { this.provinceCyclic = cyclic; return this; }
        public Builder cityCyclic(boolean cyclic) { this.cityCyclic = cyclic; return this; }
        public Builder districtCyclic(boolean cyclic) { this.districtCyclic = cyclic; return this; }
        public Builder drawShadows(boolean draw) { this.drawShadows = draw; return this; }
        public Builder setLineColor(String color) { this.lineColor = color; return this; }
        /** Spelt so in the library: the height in px of the lines around the middle item. */
        public Builder setLineHeigh(int height) { this.lineHeigh = height; return this; }
        /** Whether Hong Kong, Macao and Taiwan are listed. */
        public Builder setShowGAT(boolean show) { this.showGAT = show; return this; }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
