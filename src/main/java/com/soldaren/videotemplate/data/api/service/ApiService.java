package com.soldaren.videotemplate.data.api.service;

import com.melnodex.componentbase.template.config.IPraiseAndDissClickListener;
import com.soldaren.common.net.Call;

/**
 * List and config fetches return raw bytes. Report and log calls return Call<Void>.
 */
public interface ApiService {
    /**
     * 获取配置信息
     */
    Call<byte[]> getConfig(String url);

    /**
     *
     * 获取贴纸列表
     * @param curpage 我们自己的分页概念
     * @param pagesize 每页请求数目
     * @param type  根据这个类型判断请求哪种数据
     * @param uid 之前登陆时候记录的uid，用户判断是否登录
     */
    Call<byte[]> getStickerList(int curpage,
                                int pagesize,
                                int type,
                                int uid);

    Call<Void> personalRecommend(boolean type);

    /**
     * 获取AE模板列表
     */
    Call<byte[]> getAETempList(int curpage,
                               int pagesize,
                               int type,
                               String keyword);

    /**
     * 日志上报log
     * @param resType 资源类型，视频或壁纸
     * @param resId 资源id
     * @param pos 详情页面的坐标
     */
    Call<Void> logClickListItem(String resType, int resId, String pos);

    /**
     * 点赞列表log
     * @param type --- 点赞类型:1：点赞，2：踩
     * @param resType --- 被点赞或踩对象类型:1：视频评论，2：壁纸评论
     * @param ressid --- 评论id
     * @param value --- 点赞值:1一赞2二赞3三赞
     */
    Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES resType, int ressid, int value);

    /**
     * 开始模版详情页之前上报log
     */
    Call<Void> logClickListItem(String pos);

    /**
     * 模板浏览上报log
     * @param ringid --- aeTemplateId
     * @param uid ---用户ID
     */
    Call<Void> logAETempView(int ringid, int uid, String mixedrid);

    /**
     * 模板保存log
     */
    Call<Void> logAETempSave(int uid, int ringid);


    /**
     * Takes uid first, then ringid, the reverse of logAETempView's order.
     */
    Call<Void> logAETempMix(int uid, int ringid);

    Call<Void> logAETempDown(int uid, int ringid);

    Call<Void> postFeedback(String content, String contact);
}
