/*
 * Byte-level helper that trims an XML reply to the span from the first opening tag to the last
 * closing tag of the given name, dropping any bytes before and after.
 */
package com.soldaren.common.net;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Util {
    /**
     * 取出数据中从 &lt;tag 到最后一个 &lt;/tag&gt; 的部分, 去掉前后多余的内容; 没有时返回 null
     */
    public static byte[] getExactXml(byte[] data, String tag) {
        if (data == null) {
            return null;
        }
        // ISO-8859-1 一个字节对应一个字符, 下标即字节位置
        String text = new String(data, StandardCharsets.ISO_8859_1);
        String end = "</" + tag + ">";
        int from = text.indexOf("<" + tag);
        int to = text.lastIndexOf(end);
        // Missing tags, or a closing tag before the opening one, give null; e.g. for
        // "xx<r>1</r>yy" with tag "r", from is 2 and to is 6, so bytes 2..9, "<r>1</r>", are
        // returned.
        if (from < 0 || to < from) {
            return null;
        }
        return Arrays.copyOfRange(data, from, to + end.length());
    }
}
