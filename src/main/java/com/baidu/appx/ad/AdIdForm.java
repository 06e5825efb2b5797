/*
 * Exposes an AdData's id through IdView. The getter reads the field directly, and the setter
 * stores the new value after PathUtil normalizes it.
 */
package com.baidu.appx.ad;

import com.baidu.appx.util.PathUtil;

class AdIdForm implements IdView {

    final AdData adData;

    AdIdForm(final AdData adData) {
        this.adData = adData;
    }

    @Override
    public String getAdId() {
        return adData.adId;
    }

    @Override
    public void setAdId(final String adid) {
        adData.adId = PathUtil.normalize(adid);

    }

}
