/*
 * Looks up the default ringtone for the user's phone on a pool thread and reports it through
 * ResponseHandler on the main thread. For ServiceType.ct and cu it makes two blocking calls: a
 * query for the tones that are set, then a lookup of the first tone's song and singer. Any other
 * type goes straight to failure. Success needs the first query to succeed with a non-null tone
 * list and the second lookup to return a result.
 */
package com.soldaren.util.cailing;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;

/**
 * 查询用户当前的默认彩铃
 */
public class CailingUtils {

    public interface ResponseHandler {
        void onFailure(String msg, String phone);

        void onSuccess(CailingInfo info);
    }

    public static class CailingInfo {
        public String songname;
        public String singer;
    }

    /**
     * 在后台向运营商查询当前手机号的默认彩铃及其歌名歌手, 结果在主线程回调
     */
    public static void getDefaultCailing(final ServiceType type, final ResponseHandler handler) {
        // The phone number is read on the calling thread before the task starts, and onFailure
        // gets it back.
        final String phone = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
        DDThreadPool.runThread(() -> {
            CailingInfo info = null;
            // This stays the result for unsupported types, so onFailure then receives its message.
            RequstResult.BaseResult result = new RequstResult.BaseResult("-1", "不支持的运营商");
            if (type == ServiceType.ct) {
                result = ChinaTelecomUtils.getInstance().queryUserDefaultRingSync(phone);
                if (result.isSucceed() && result instanceof RequstResult.RingBoxResult
                        && ((RequstResult.RingBoxResult) result).toneInfos != null) {
                    RequstResult.QueryRingInfoResult ring = ChinaTelecomUtils.getInstance()
                            .getCrbtInfoSyc(((RequstResult.RingBoxResult) result).toneInfos.get(0).toneID);
                    info = ring == null ? null : newInfo(ring.song_name, ring.singer_name);
                }
            } else if (type == ServiceType.cu) {
                // qryToneSetSync takes no phone argument, so the phone is set on the shared
                // instance first.
                ChinaUnicomUtils.getInstance().setPhone(phone);
                result = ChinaUnicomUtils.getInstance().qryToneSetSync();
                if (result.isSucceed() && result instanceof RequstResult.QryToneSetResult
                        && ((RequstResult.QryToneSetResult) result).settings != null) {
                    RequstResult.QryRingByIdResult ring = ChinaUnicomUtils.getInstance()
                            .qryRingByIdSync(((RequstResult.QryToneSetResult) result).settings[0].toneID);
                    info = ring == null ? null : newInfo(ring.info.ringName, ring.info.singerName);
                }
            }
            final CailingInfo found = info;
            // The message comes from the first query, so if that query succeeds but the detail
            // lookup returns null, onFailure receives the first query's message.
            final String msg = result.getResMsg();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (found != null) {
                    handler.onSuccess(found);
                } else {
                    handler.onFailure(msg, phone);
                }
            });
        });
    }

    private static CailingInfo newInfo(String songname, String singer) {
        CailingInfo info = new CailingInfo();
        info.songname = songname;
        info.singer = singer;
        return info;
    }
}
