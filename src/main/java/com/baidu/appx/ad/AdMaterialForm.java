package com.baidu.appx.ad;

/**
 * Read-only MaterialView that returns the material string straight from the shared AdData.
 */
class AdMaterialForm implements MaterialView {

    final AdData adData;

    AdMaterialForm(final AdData adData) {
        this.adData = adData;
    }

    @Override
    public String getMaterial() {
        return adData.material;
    }

}
