/*
 * Handles the server reply to ResourceCache.fetchVersion. It collects the resource version and
 * three icon URLs into a map and passes it to checkVersion, then calls AdNetwork.triggerGi when
 * the reply flags IsGI.
 */
package com.baidu.appx.ad;

import java.util.HashMap;

import org.json.JSONObject;

import com.baidu.appx.error.AppxError;
import com.baidu.appx.net.AdNetwork;
import com.baidu.appx.net.ResponseHandler;
import com.baidu.appx.request.BaseRequest;
import com.baidu.appx.util.Logger;

class ResourceVersionHandler extends ResponseHandler {

    final ResourceCache resourceCache;

    ResourceVersionHandler(final ResourceCache resourceCache) {
        this.resourceCache = resourceCache;
    }

    @Override
    public void onResponse(final BaseRequest baseRequest, final AppxError error, final JSONObject response) {
        // An error object with code 0 is treated as success.
        if (error != null && error.code != 0) {
            Logger.logError(error);
        } else {
            try {
                HashMap<String, String> remoteDic = new HashMap<String, String>();
                // All four keys are required. A missing key or a null response throws into the
                // catch below, which skips both the version check and the IsGI step.
                remoteDic.put("Version", response.getString("resourceVersion"));
                remoteDic.put("downIconUrl", response.getString("downIcon"));
                remoteDic.put("closeIconUrl", response.getString("closeIcon"));
                remoteDic.put("cornerIconUrl", response.getString("cornerIcon"));
                this.resourceCache.checkVersion(remoteDic);

                // Runs after checkVersion, so an exception there, such as a non-numeric version,
                // also skips this step.
                String isGI = response.optString("IsGI", "");
                // parseBoolean returns true only for "true" in any letter case; the empty default
                // gives false.
                if (Boolean.parseBoolean(isGI)) {
                    AdNetwork.triggerGi();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
