/*
 * Holds negative server status codes as constants, extending the shared ApiCode set.
 */
package com.soldaren.videotemplate.data.api.service;

import com.soldaren.common.net.ApiCode;

public interface WallpaperApiCode extends ApiCode {

    int CODE_NO_LOGIN = -601; // 没有登录
    int CODE_USER_INFO_ERROR = -603; // 用户信息错误
    int CODE_COMMENT_ID_ILLEGAL = -604; // 评论id非法
    int CODE_LIST_ID_ILLEGAL = -605; // listid非法
    int CODE_PARAMS_ILLEGAL = -608; // 参数非法

    int CODE_REPEAT_REQUEST = -609;//重复请求

}
