/*
 * Hands out Retrofit service proxies for the main backend. Each proxy is built by the inherited
 * createApi against the one shared base URL, so the relative paths of every interface resolve
 * under the same host.
 */
package com.evrovex.pps.network;

import com.evrovex.library.common.network.BaseRetrofitHelper;
import com.evrovex.pps.network.api.CampaignApi;
import com.evrovex.pps.network.api.CareApi;
import com.evrovex.pps.network.api.CommentApi;
import com.evrovex.pps.network.api.PPSServiceApi;
import com.evrovex.pps.network.api.SearchApi;
import com.evrovex.pps.network.api.SpecialApi;
import com.evrovex.pps.network.api.TemplateApi;
import com.evrovex.pps.network.api.ThemeApi;

public class RetrofitHelper extends BaseRetrofitHelper {

    /**
     * 服务器地址，所有接口的相对路径都基于它，所以必须以斜杠结尾
     */
    private static String sBaseUrl = "https://api.example/";

    /**
     * Every accessor goes through createApi; whether a proxy is reused across calls is decided
     * there.
     */
    public static PPSServiceApi getPPSServiceApi() {
        return createApi(PPSServiceApi.class, sBaseUrl);
    }

    public static CampaignApi getCampaignApi() {
        return createApi(CampaignApi.class, sBaseUrl);
    }

    public static CareApi getCareApi() {
        return createApi(CareApi.class, sBaseUrl);
    }

    public static CommentApi getCommentApi() {
        return createApi(CommentApi.class, sBaseUrl);
    }

    public static SpecialApi getSpecialApi() {
        return createApi(SpecialApi.class, sBaseUrl);
    }

    public static TemplateApi getTemplateApi() {
        return createApi(TemplateApi.class, sBaseUrl);
    }

    public static ThemeApi getThemeApi() {
        return createApi(ThemeApi.class, sBaseUrl);
    }

    public static SearchApi getSearchApi() {
        return createApi(SearchApi.class, sBaseUrl);
    }
}
