package com.baidu.appx.ad;

import com.baidu.appx.util.PathUtil;

/**
 * Implements OutlineView as a live view over one AdData. Getters read its fields directly and
 * setters write back to it, so changes show through every other view of that object. The icon and
 * background setters normalize the value with PathUtil first.
 */
class AdOutlineForm implements OutlineView {

    final AdData adData;

    AdOutlineForm(final AdData adData) {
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
    public void setIconUrl(final String icon) {
        adData.iconUrl = PathUtil.normalize(icon);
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

    @Override
    public String getIconUrl() {
        return adData.iconUrl;
    }

}
