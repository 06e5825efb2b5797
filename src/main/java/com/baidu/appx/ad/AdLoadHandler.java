/*
 * Handles the network reply to an AdCache request, taking the ad id from the request tag. A
 * non-null response is parsed, stored in the matching entry, and its images are preloaded. A null
 * response removes the entry and notifies its callbacks.
 */
package com.baidu.appx.ad;

import java.util.HashMap;

import org.json.JSONObject;

import com.baidu.appx.error.AppxError;
import com.baidu.appx.net.ResponseHandler;
import com.baidu.appx.request.BaseRequest;

class AdLoadHandler extends ResponseHandler {

    final AdCache cache;

    AdLoadHandler(final AdCache cache) {
        this.cache = cache;
    }

    @Override
    public void onResponse(final BaseRequest baseRequest, final AppxError error, final JSONObject response) {
        String adId = (String) baseRequest.tag;
        if (adId == null) {
            return;
        }
        if (response != null) {
            AdData adData = AdData.parse(response);
            HashMap<String, Object> entry = this.cache.findEntry(adId);
            if (entry != null) {
                entry.put("KEY_AD_ITEM", adData);
                this.cache.onImageLoaded(adId, entry);
                this.cache.preloadImages(adData, entry);

                // A count still at 0 means no image URL was queued, so the entry is marked ready
                // with -1 and the callbacks fire at once.
                if (this.cache.getPendingImageCount(entry) == 0) {
                    entry.put("KEY_IMAGE_TO_LOAD", -1);
                    this.cache.notifyCallbacks(entry);
                }
            }
        } else {
            this.cache.removeAd(adId);
        }
    }
}
