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
    Call<byte[]> getConfig(String host);

    /**
     *
     * 获取贴纸列表
     * @param from 列表id
     * @param category 贴纸分类
     * @param page 页码
     * @param count 每页请求数目
     */
    Call<byte[]> getStickerList(int from,
                                int category,
                                int page,
                                int count);

    Call<Void> personalRecommend(boolean openPersonalRecommend);

    /**
     * 获取AE模板列表
     */
    Call<byte[]> getAETempList(int from,
                               int page,
                               int count,
                               String key);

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
     * @param id --- aeTemplateId
     * @param from --- 列表id
     */
    Call<Void> logAETempView(int id, int from, String key);

    /**
     * 模板保存log
     */
    Call<Void> logAETempSave(int id, int from);


    /**
     * Takes the template id, then the list id, as logAETempView does.
     */
    Call<Void> logAETempMix(int id, int from);

    Call<Void> logAETempDown(int id, int from);

    Call<Void> postFeedback(String content, String contact);
}
