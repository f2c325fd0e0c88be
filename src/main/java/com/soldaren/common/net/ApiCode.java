package com.soldaren.common.net;

/**
 * 接口返回码, 各应用的返回码接口继承它
 */
public interface ApiCode {
}
