package com.soldaren.videotemplate.model;

/**
 * 所有数据对象的基类.
 */
public abstract class BaseData {
}
