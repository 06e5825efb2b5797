/*
 * Holds one ad parsed from a server JSON object. Its package-private fields are read and rewritten
 * by the form classes, and its public fields are read directly. parse maps each short JSON key to
 * a field, uses a default when the key is missing, and turns numeric codes into enums through each
 * enum's fromCode fallback. Each to...View method wraps this same object, so a setter on any view
 * changes what every other view sees.
 */
package com.baidu.appx.ad;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.appx.util.JsonUtil;

/**
 * 广告位数据包装类。
 */
public class AdData {

    /** 广告图标 */
    String iconUrl;

    public FormType formType;
    /** 广告标题 */
    String title;

    /** 广告简介 */
    String summary;

    /** 广告id，同时作为图片地址使用 */
    String adId;

    /** 广告文本字体颜色 */
    String textColor;

    public float remainTime;

    /** 背景图 */
    String bgImage;

    /** 背景色 */
    String bgColor;

    /** 广告素材 */
    String material;

    public Direction direction;

    public JSONArray imageUrls;

    public JSONArray clickUrls;

    public String clickUrl;

    public ClickType clickType;

    public String requestId;

    public String md5;

    public String appIdentifier;

    public boolean fullTrackFlag;

    public AdType adType;

    /**
     * 根据服务端数据创建AppX数据包装类。
     * 
     * @param dict 服务端数据
     * @return AppX数据包装类
     */
    public static AdData parse(final JSONObject dict) {
        // Stays null when dict is null, so callers get null rather than an empty ad.
        AdData instance = null;
        if (dict != null) {
            instance = new AdData();
            // Numeric values arrive as strings, and a non-numeric one makes Integer.valueOf or
            // Float.valueOf throw out of parse. With the default "0", no FormType matches, so
            // fromCode yields ADFORM_TEXT.
            instance.formType = FormType.fromCode(Integer.valueOf(JsonUtil.getString(dict, "admt", "0")));
            instance.material = JsonUtil.getString(dict, "adm", "");
            instance.adId = JsonUtil.getString(dict, "adi", "");
            instance.iconUrl = JsonUtil.getString(dict, "adicon", "");
            instance.title = JsonUtil.getString(dict, "adt", "");
            instance.summary = JsonUtil.getString(dict, "ads", "");
            instance.remainTime = Float.valueOf(JsonUtil.getString(dict, "rm", "0.0"));
            instance.bgImage = JsonUtil.getString(dict, "bgimage", "");
            instance.textColor = JsonUtil.getString(dict, "textcolor", "");
            instance.bgColor = JsonUtil.getString(dict, "bgcolor", "");
            instance.direction = Direction.fromCode(Integer.valueOf(JsonUtil.getString(dict, "ad_direction", "0")));
            instance.imageUrls = JsonUtil.getArray(dict, "iurlArr");
            instance.clickUrls = JsonUtil.getArray(dict, "curlArr");
            instance.clickUrl = JsonUtil.getString(dict, "adcurl", "");
            instance.clickType = ClickType.fromCode(Integer.valueOf(JsonUtil.getString(dict, "adct", "0")));
            instance.requestId = JsonUtil.getString(dict, "requestid", "");
            instance.md5 = JsonUtil.getString(dict, "md5", "");
            instance.appIdentifier = JsonUtil.getString(dict, "appidentifier", "");
            // Only the value 1 sets the flag; 0, 2 or a missing key leave it false.
            instance.fullTrackFlag = Integer.valueOf(JsonUtil.getString(dict, "ft", "0")) == 1;
            instance.adType = AdType.fromCode(Integer.valueOf(JsonUtil.getString(dict, "attr", "0")));

        }
        return instance;
    }

    public TextView toTextView() {
        return new AdTextForm(this);
    }

    /**
     * Returns a new wrapper on each call, but it shares this object's fields; this is how AdCache
     * rewrites image URLs in place.
     */
    public IdView toIdView() {
        return new AdIdForm(this);
    }

    public OutlineView toOutlineView() {
        return new AdOutlineForm(this);
    }

    public MaterialView toMaterialView() {
        return new AdMaterialForm(this);
    }
}
