/*
 * Keeps a list of ad entries. Each entry is a map holding the ad id, its AdData, the callbacks
 * waiting for it and a count of images still pending. requestAd creates an entry and starts the
 * network request. AdLoadHandler then stores the parsed AdData and calls preloadImages, and each
 * image result arriving in onFinish rewrites the matching URLs and lowers the count. The count
 * reads 0 before loading, is positive while images are outstanding and is -1 once the ad is ready;
 * at that point notifyCallbacks hands the AdData to the waiting callbacks.
 */
package com.baidu.appx.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import com.baidu.appx.net.AdNetwork;
import com.baidu.appx.net.ResponseHandler;
import com.baidu.appx.util.ImageLoader;

/**
 * 广告缓存管理。
 */
public class AdCache implements ImageLoader.Callback {

    /**
     * Read only through getAdList, which creates the list on first use.
     */
    private ArrayList<HashMap<String, Object>> adList;

    /**
     * One handler serves every request, so a response finds its entry by the ad id carried in the
     * request tag.
     */
    private ResponseHandler responseHandler = new AdLoadHandler(this);

    AdCache() {
    }

    /**
     * 获取指定广告待更新的图片个数
     * 
     * @param entry
     * @return 图片个数
     */
    int getPendingImageCount(final HashMap<String, Object> entry) {
        // A missing key counts as 0. The stored value may also be -1, which marks a ready entry.
        Object imagePendingCount = entry.get("KEY_IMAGE_TO_LOAD");
        if (imagePendingCount == null) {
            return 0;
        } else {
            return (Integer) imagePendingCount;
        }
    }

    /**
     * Returns the single instance held by CacheHolder. The constructor is package-private, so
     * callers outside the package come through here.
     */
    public static AdCache getInstance() {
        return CacheHolder.instance;
    }

    /**
     * 为指定广告id创建缓存项
     * 
     * @param adid
     * @param listener 回调
     * @return 新增的缓存项
     */
    private HashMap<String, Object> createEntry(final String adid, final AdLoadCallback listener) {
        HashMap<String, Object> entry = new HashMap<String, Object>();
        entry.put("KEY_AD_ID", adid);
        ArrayList<AdLoadCallback> callbacks = new ArrayList<AdLoadCallback>();
        callbacks.add(listener);
        entry.put("KEY_CALLBACKS", callbacks);
        // Starts at 0. If the count is still 0 after preloading, AdLoadHandler reads that as
        // nothing to wait for.
        entry.put("KEY_IMAGE_TO_LOAD", 0);
        return entry;
    }

    /**
     * 预加载广告图片
     * 
     */
    void preloadImages(final AdData adData, final HashMap<String, Object> entry) {
        if (adData == null || entry == null) {
            return;
        }
        final int pendingImageCountOld = this.getPendingImageCount(entry);
        ArrayList<String> urlList = new ArrayList<String>();
        // The ad id is queued as an image along with the icon and background. Null or empty values
        // are dropped below, so an ad with only an icon queues one URL.
        String[] imageUrls = new String[] { adData.toIdView().getAdId(), adData.toOutlineView().getIconUrl(),
                adData.toOutlineView().getBgImage() };
        for (int i = 0; i < imageUrls.length; i++) {
            if (imageUrls[i] != null && imageUrls[i].length() > 0) {
                urlList.add(imageUrls[i]);
            }
        }

        // Adds to the previous count rather than replacing it, so a second preload of the same
        // entry accumulates; for example, an old count of 0 plus 3 URLs gives 3.
        entry.put("KEY_IMAGE_TO_LOAD", pendingImageCountOld + urlList.size());

        for (ListIterator<String> iterator = urlList.listIterator(); iterator.hasNext();) {
            final String url = iterator.next();
            // All images of one entry share a key built from its ad id, which lets cancelAd cancel
            // them together.
            final String loadKey = "SPECAIL_ADID_" + entry.get("KEY_AD_ID") + "_";
            ImageLoader.getInstance().load(url, loadKey, this);
        }

    }

    /**
     * 使用新图片URL替换旧图片URL。
     * 
     * @param oldURL
     * @param newURL
     */
    private void replaceImageUrl(final String oldURL, final String newURL) {
        // Every entry is scanned because any ad may reference the URL. Each matching field counts
        // separately, so an icon and background both equal to the URL lower the count by 2.
        for (int i = 0; i < this.getAdList().size(); i++) {
            HashMap<String, Object> entry = this.getAdList().get(i);
            AdData adData = (AdData) entry.get("KEY_AD_ITEM");
            int replaceImgCount = 0;
            if (adData != null) {
                if (adData.toIdView().getAdId().equals(oldURL)) {
                    adData.toIdView().setAdId(newURL);
                    replaceImgCount++;
                }
                if (adData.toOutlineView().getIconUrl().equals(oldURL)) {
                    adData.toOutlineView().setIconUrl(newURL);
                    replaceImgCount++;
                }
                if (adData.toOutlineView().getBgImage().equals(oldURL)) {
                    adData.toOutlineView().setBgImage(newURL);
                    replaceImgCount++;
                }
                if (replaceImgCount > 0) {
                    entry.put("KEY_AD_ITEM", adData);
                    int pendingImages = this.getPendingImageCount(entry);
                    pendingImages -= replaceImgCount;
                    // Once the count falls to 0 or below, it is pinned at -1 so that later
                    // requestAd calls see a ready entry. For example, 1 pending minus 1 replaced
                    // stores -1 and notifies.
                    entry.put("KEY_IMAGE_TO_LOAD", pendingImages > 0 ? pendingImages : -1);
                    if (pendingImages <= 0) {
                        this.notifyCallbacks(entry);
                    }
                }
            }
        }
    }

    void onImageLoaded(final String adId, final HashMap<String, Object> entry) {
    }

    private ArrayList<HashMap<String, Object>> getAdList() {
        if (adList == null) {
            adList = new ArrayList<HashMap<String, Object>>();
        }
        return adList;
    }

    /**
     * Linear search that returns the first entry whose id equals adId, or null when none does.
     * removeAd passes that null on, and notifyCallbacks ignores it.
     */
    HashMap<String, Object> findEntry(final String adId) {
        HashMap<String, Object> entry = null;
        for (ListIterator<HashMap<String, Object>> iterator = this.getAdList().listIterator(); iterator.hasNext();) {
            HashMap<String, Object> candidate = iterator.next();
            String candidateId = (String) candidate.get("KEY_AD_ID");
            if (candidateId.equals(adId)) {
                entry = candidate;
                break;
            }
        }
        return entry;
    }

    /**
     * 向请求者发送请求结果，无论成功或者失败，均执行该操作。
     * 
     * @param entry 广告对象
     */
    @SuppressWarnings("unchecked")
    void notifyCallbacks(final HashMap<String, Object> entry) {
        if (entry != null) {
            // When no AdData was ever stored, as after a failed response routed through removeAd,
            // the callbacks receive null.
            AdData adItem = (AdData) entry.get("KEY_AD_ITEM");
            ArrayList<AdLoadCallback> callbacks = (ArrayList<AdLoadCallback>) entry.get("KEY_CALLBACKS");
            // The list is copied and cleared before any callback runs. As a result, each callback
            // is invoked once per notification, and a callback that calls requestAd again is added
            // to the fresh list rather than the one being iterated.
            ArrayList<AdLoadCallback> callbacksCopy = new ArrayList<AdLoadCallback>(callbacks);
            callbacks.clear();
            for (ListIterator<AdLoadCallback> iterator = callbacksCopy.listIterator(); iterator.hasNext();) {
                iterator.next().onGetAdFinish(adItem);
            }
        }
    }

    /**
     * 当广告图片加载失败时，将图片URL置为空
     */
    private void onImageFailed(final String url) {
        // A failed image still counts as finished: its URL is cleared to an empty string, so the
        // pending count drops and the callbacks are not held back.
        this.replaceImageUrl(url, "");
    }

    /**
     * 将指定广告从缓存中移除。
     * 
     * @param adId 广告id
     */
    final void removeAd(final String adId) {
        HashMap<String, Object> entry = this.findEntry(adId);
        this.getAdList().remove(entry);
        // Notifies after removal, so waiting callbacks still hear the outcome.
        this.notifyCallbacks(entry);
    }

    @Override
    public void onFinish(final Error error, final String url, final String localPath) {
        // A null error means localPath holds the downloaded file, which replaces the remote URL in
        // every matching ad.
        if (error == null) {
            this.replaceImageUrl(url, localPath);
        } else {
            this.onImageFailed(url);
        }
    }

    public void cancelAd(final String adId) {
        HashMap<String, Object> entry = this.findEntry(adId);
        if (entry != null) {
            // Cancels outstanding image loads using the key preloadImages built. The entry is then
            // dropped without notifying its callbacks.
            String loadKey = "SPECAIL_ADID_" + adId + "_";
            ImageLoader.getInstance().cancel(loadKey);
            this.getAdList().remove(entry);

        }
    }

    @SuppressWarnings("unchecked")
    public void requestAd(final String adId, final int pushWidth, final int pushHeight, final PositionType pos,
            final AdType adType, final AdLoadCallback callback) {
        HashMap<String, Object> entry = this.findEntry(adId);
        boolean shouldNotifyCallback = false;
        if (entry != null) {
            ArrayList<AdLoadCallback> callbacks = (ArrayList<AdLoadCallback>) entry.get("KEY_CALLBACKS");
            // A callback that is already waiting is not added twice, so repeated requests from one
            // listener produce one notification.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
                entry.put("KEY_CALLBACKS", callbacks);
                this.onImageLoaded(adId, entry);
            }
            // A count of -1 means the images are done, so the new caller is served from the cache
            // with no network request.
            if (this.getPendingImageCount(entry) == -1) {
                shouldNotifyCallback = true;
            }
        } else {
            entry = this.createEntry(adId, callback);
            this.getAdList().add(entry);
            // Only the first request for an id reaches the network; later requests join the
            // entry's callback list.
            AdNetwork.requestAd(adId, pushWidth, pushHeight, pos, adType, this.responseHandler);
        }
        if (shouldNotifyCallback) {
            this.notifyCallbacks(entry);
        }
    }

}
