/*
 * Builds the app's server requests and wraps each in a Call via HttpCall.create, keeping no state
 * of its own. Every request starts from AppDepend.Ins.provideRequestBuilder, which sets the
 * server_list base URL and the common device and user params. The list and config calls are
 * gzipped GETs whose bodies come back as raw bytes through ByteConverter_Temp. The logging calls
 * are GETs that differ mainly in their type, act and id params. Feedback is posted as a JSON
 * string to a separate feedback URL.
 */
package com.soldaren.videotemplate.data.api.service.impl;

import android.net.NetworkInfo;
import android.os.Build;

import com.melnodex.componentbase.template.config.IPraiseAndDissClickListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.converter.VoidConverter;
import com.soldaren.common.utils.AppUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.data.api.service.ApiService;
import com.soldaren.videotemplate.data.api.service.converter.ByteConverter_Temp;
import com.soldaren.videotemplate.di.AppDepend;
import com.soldaren.videotemplate.di.MelnodexUserID;
import com.soldaren.videotemplate.util.CommonUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ApiServiceImpl implements ApiService {
    public ApiServiceImpl() {

    }

    @Override
    public Call<byte[]> getAETempList(int from, int page,
                                      int count, String key) {
        // List requests add provideWallpaperCommonParams on top of the common params the builder
        // already holds, so keys such as user, uid, prod and vc appear in both sets, and
        // Request.Builder decides which value wins. A null key becomes an empty label, so label is
        // always sent. For example, from=3, page=1, count=20 and key=null give listid=3, pg=1,
        // pc=20 and label empty.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get().gzip()
                .params(AppDepend.Ins.provideWallpaperCommonParams())
                .params("type", "getlist")
                .params("listid", String.valueOf(from))
                .params("pg", String.valueOf(page))
                .params("pc", String.valueOf(count))
                .params("label", key == null ? "" : key)
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    /**
     * Only the builder's common params are added here, not the wallpaper params. The body is
     * decoded by Config_Ins rather than List_Ins.
     */
    @Override
    public Call<byte[]> getConfig(String host) {
        // Replaces the base URL with the one provideBaseUrl builds on host. The 2000 ms
        // connect and read timeouts keep this call from blocking for long.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get().gzip().url(AppDepend.Ins.provideBaseUrl(host))
                .connectTimeout(2000)
                .readTimeout(2000)
                .params("type", "getconfig")
                .converter(ByteConverter_Temp.Config_Ins)
                .build());
    }

    @Override
    public Call<byte[]> getStickerList(int from, int category,
                                       int page, int count) {
        // Same request shape as getAETempList, but it sends cate with the category number instead
        // of a label.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get().gzip()
                .params(AppDepend.Ins.provideWallpaperCommonParams())
                .params("type", "getlist")
                .params("listid", String.valueOf(from))
                .params("cate", String.valueOf(category))
                .params("pg", String.valueOf(page))
                .params("pc", String.valueOf(count))
                .converter(ByteConverter_Temp.List_Ins)
                .build());
    }

    @Override
    public Call<Void> logAETempDown(int id, int from) {
        // logAETempDown, logAETempMix, logAETempSave and logAETempView share type=logvp and the id
        // and listid params. They differ only in act, plus the label that logAETempView adds.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvp")
                .params("act", "down")
                .params("id", ConvertUtils.convertToString(id, ""))
                .params("listid", ConvertUtils.convertToString(from, ""))
                .converter(VoidConverter.Ins)
                .build());
    }

    @Override
    public Call<Void> logAETempMix(int id, int from) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvp")
                .params("act", "mix")
                .params("id", ConvertUtils.convertToString(id, ""))
                .params("listid", ConvertUtils.convertToString(from, ""))
                .converter(VoidConverter.Ins)
                .build());
    }

    @Override
    public Call<Void> logAETempSave(int id, int from) {
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvp")
                .params("act", "save")
                .params("id", ConvertUtils.convertToString(id, ""))
                .params("listid", ConvertUtils.convertToString(from, ""))
                .converter(VoidConverter.Ins)
                .build());
    }

    @Override
    public Call<Void> logAETempView(int id, int from, String key) {
        // Unlike getAETempList, key is passed here as given, with no null-to-empty mapping.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "logvp")
                .params("act", "view")
                .params("id", ConvertUtils.convertToString(id, ""))
                .params("listid", ConvertUtils.convertToString(from, ""))
                .params("label", key)
                .converter(VoidConverter.Ins)
                .build());
    }

    @Override
    public Call<Void> logClickListItem(String from) {
        // Passing -1 and null makes the full overload skip both the id and the keyword params, so
        // only type and name are sent.
        return logClickListItem(from, -1, null);
    }

    @Override
    public Call<Void> logClickListItem(String from, int id, String keyword) {
        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", "stat_click_list_item")
                .params("name", from);
        // Only negative ids are omitted, so id 0 is still sent.
        if(id >= 0) {
            builder.params("id", String.valueOf(id));
        }

        if(keyword != null) {
            builder.params("keyword", keyword);
        }

        return HttpCall.create(builder.build());
    }

    @Override
    public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res, int id, int authorSuid) {
        // Maps the resource kind to the name of the id parameter. For example, res=PIC with id=42
        // sends picid=42. Switching on a null res throws NullPointerException, so res must be
        // non-null.
        String typePar = "";
        switch (res) {
            case AE_TEMP:
                typePar = "vpid";
                break;
            case PIC:
                typePar = "picid";
                break;
            case VIDEO:
                typePar = "vid";
                break;
            case POST:
                typePar = "postid";
                break;
            case COMMENT:
                typePar = "cmtid";
                break;
            case ALBUM:
                typePar = "albumid";
                break;
            default:
                typePar = "other";
                break;
        }

        Request.Builder builder = AppDepend.Ins.provideRequestBuilder()
                .get()
                .params("type", type == IPraiseAndDissClickListener.TYPE.PRAISE ? "up" : "diss")
                .params("author_suid", authorSuid > 0 ? String.valueOf(authorSuid) : "")
                .params(typePar, String.valueOf(id))
                .converter(VoidConverter.Ins);

        return HttpCall.create(builder.build());
    }

    @Override
    public Call<Void> personalRecommend(boolean openPersonalRecommend) {
        // Sends the switch state as is_open=1 or is_open=0.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder().get()
                .params("type", "personal_recommend_switch")
                .params("is_open", openPersonalRecommend ? "1" : "0").build());
    }

    @Override
    public Call<Void> postFeedback(String msg, String contact) {
        // Gathers app version, OS, brand, network, carrier, device and user fields into one JSON
        // object. Values are passed through ConvertUtils.convertToString with an empty-string
        // fallback.
        JSONObject object = new JSONObject();
        try {
            object.put("AppId", 212);
            object.put("SVer",
                    ConvertUtils.convertToString(AppDepend.mVersion, ""));
            object.put("Ver", AppUtils.getVersionCode(BaseApplication.getContext()));
            object.put("OSVer",
                    ConvertUtils.convertToString(Build.VERSION.RELEASE, ""));
            object.put("Brand",
                    ConvertUtils.convertToString(CommonUtil.getBrandName(), ""));
            NetworkInfo info = CommonUtil.getNetworkInfo();
            // With no NetworkInfo, Network and YYS are still put as empty strings, so the keys are
            // present either way.
            if(info != null) {
                object.put("Network",
                        ConvertUtils.convertToString(info.getTypeName(), ""));
                object.put("YYS",
                        ConvertUtils.convertToString(CommonUtil.getProvidersName(), ""));
            } else {
                object.put("Network", "");
                object.put("YYS", "");
            }
            object.put("Msg", ConvertUtils.convertToString(msg, ""));
            object.put("Contact", ConvertUtils.convertToString(contact, ""));
            object.put("Device",
                    ConvertUtils.convertToString(CommonUtil.getModel(), ""));
            object.put("Uid",
                                    URLEncoder.encode(MelnodexUserID.ANDROID_ID));
        } catch (Exception ignored) {
        }
        // If a put throws, the remaining fields are skipped and the partly filled object is still
        // sent. The whole JSON travels as the single form field data, next to act=fb.
        HttpParameters parameters = new HttpParameters.Builder()
                .add("act", "fb")
                .add("data", object.toString()).build();

        // Posts to the feedback URL (setting server_feedback) that replaces the base URL. The builder's common params
        // are still added.
        return HttpCall.create(AppDepend.Ins.provideRequestBuilder().url(AppDepend.Ins.provideContext().getString(R.string.server_feedback))
                .post(parameters)
                .build());
    }
}
