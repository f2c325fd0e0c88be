/*
 * Hands the response straight to Util.getExactXml with the tag list, with no JSON step. It returns
 * the result with code 0, or -606 with an empty message when getExactXml gives null. All three
 * constants behave the same way.
 */
package com.soldaren.videotemplate.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.common.net.converter.Converter;

public  enum ByteConverter_Temp implements Converter<byte[]> {

    List_Ins,

    Config_Ins,

    Root_Ins
    ;

    @Override
    public @NonNull ApiResponse<byte[]> convert(@Nullable byte[] response, Request request, String charset) {

        byte[] content = Util.getExactXml(response,"list");
        if (content==null){
            return new ApiResponse<>(-606, "", null);

        }
        return new ApiResponse<>(0, "", content);
    }
}
