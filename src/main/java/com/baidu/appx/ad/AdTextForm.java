package com.baidu.appx.ad;

import com.baidu.appx.util.PathUtil;

/**
 * Implements TextView as a live view over one AdData, reading its text and colour fields directly.
 * setBgImage normalizes the path with PathUtil and writes it back to the shared object.
 */
class AdTextForm implements TextView {

    final AdData adData;

    AdTextForm(final AdData adData) {
        this.adData = adData;
    }

    @Override
    public String getTitle() {
        return adData.title;
    }

    @Override
    public void setBgImage(final String bg) {
        adData.bgImage = PathUtil.normalize(bg);
    }

    @Override
    public String getTextColor() {
        return adData.textColor;
    }

    @Override
    public String getSummary() {
        return adData.summary;
    }

    @Override
    public String getBgImage() {
        return adData.bgImage;
    }

    @Override
    public String getBgColor() {
        return adData.bgColor;
    }

}
