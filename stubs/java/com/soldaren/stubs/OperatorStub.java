package com.soldaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the operators' ring-back-tone, VIP and login services (China Telecom open API under /ctcc, China
 * Unicom ring platform under /cucc) and the ringtone app's log server (/ringlog). It answers from the number it is
 * asked about: a request with an empty number (mdn, callNumber) gets an error. By default a number is a line without
 * the ring-back-tone function, with no monthly package and an empty tone box: SMS codes are sent, every subscription
 * or order is refused as unpaid, unsubscribing finds nothing to cancel. Only a test's own call ({@link #setLine})
 * makes a number a ring-back-tone user, a VIP, or puts tones in its box. A VIP's package order of a tone (Telecom
 * order_nofee, Unicom orderRingOnePointMon) succeeds: the tone enters its box as its current tone. The box is kept:
 * setting a tone of it as the current tone and deleting one change what the next query answers.
 */
public class OperatorStub implements HttpHandler {
    private static final String UNPAID = "未支付，订购未成功";
    private static final String CT_VIP_PACKAGE = "135999999999999000019";
    private static final String CU_VIP_PRODUCT = "0000001599";

    /**
     * A number's line: ring-back-tone function, monthly package, the tones in its box (id to name, singer, validity)
     * and the id of its current tone.
     */
    private static final class Line {
        boolean ringBackTone;
        boolean vip;
        final Map<String, String[]> box = new LinkedHashMap<>();
        String current;

        /** A package order: the tone enters the box (with the details any box has for it) and becomes the current tone. */
        void order(String toneId) {
            String[] known = tone(toneId);
            box.put(toneId, known != null ? known : new String[] {"", "", LocalDate.now().plusYears(1).toString()});
            current = toneId;
        }

        /** Removes a tone from the box (and as the current tone); false when the box has no such tone. */
        boolean delete(String toneId) {
            if (toneId != null && toneId.equals(current)) {
                current = null;
            }
            return box.remove(toneId) != null;
        }
    }

    private static final Map<String, Line> LINES = new HashMap<>();
    private static int nextToneId = 810000001;

    /**
     * For tests only: makes the number a ring-back-tone user (or not) and a VIP (or not), and fills its tone box with
     * the given tones, each "name/singer", valid for a year and free of charge.
     */
    public static synchronized void setLine(String number, boolean ringBackToneUser, boolean vip, String... tones) {
        Line line = new Line();
        line.ringBackTone = ringBackToneUser;
        line.vip = vip;
        for (String tone : tones) {
            String[] nameAndSinger = tone.split("/", 2);
            line.box.put(String.valueOf(nextToneId++), new String[] {nameAndSinger[0],
                    nameAndSinger.length > 1 ? nameAndSinger[1] : "", LocalDate.now().plusYears(1).toString()});
        }
        LINES.put(number, line);
    }

    static void register(StubServer server) {
        OperatorStub stub = new OperatorStub();
        server.handle("/ctcc/", stub);
        server.handle("/cucc/", stub);
        server.handle("/ringlog", stub);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
        String answer;
        if (path.startsWith("/ringlog")) {
            answer = "ok";
        } else if (path.startsWith("/ctcc/")) {
            answer = telecom(name, params);
        } else {
            answer = unicom(name, params, body);
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized String telecom(String name, Map<String, String> params) {
        String number = params.get("mdn");
        if ("".equals(number)) {
            return ct("BasicJTResponse", "0001", "手机号码不能为空", "");
        }
        Line line = line(number);
        String toneId = params.get("crbt_id");
        switch (name) {
            case "iscrbtuser":
                return line.ringBackTone ? ct("BasicJTResponse", "0000", "彩铃用户", "")
                        : ct("BasicJTResponse", "0703", "用户未开通彩铃功能", "");
            case "querypackagelist":
                return ct("UserPackageListResp", "0000", "成功", line.vip && CT_VIP_PACKAGE.equals(params.get("package_id"))
                        ? ",\"user_package_list\":{\"user_package\":{\"package_id\":\"" + CT_VIP_PACKAGE + "\",\"status\":\"0\"}}" : "");
            case "queryring":
                return ct("queryRingResponse", "0000", "成功", ",\"ring_item\":" + box(line, "ringId", "ringName", "author", "price", "validDate"));
            case "emplanunched":
                return ct("EmpPackageResp", "0000", "验证码已下发", ",\"fee_type\":\"1\"");
            case "sendrandom":
            case "opencrbt_sendrandomkey":
            case "sendsmstemplatewithport":
                return ct("BasicJTResponse", "0000", "验证码已下发", "");
            case "unsubscribebyemp":
                if (line.vip) {
                    line.vip = false;
                    return ct("BasicJTResponse", "0000", "退订成功", "");
                }
                return ct("BasicJTResponse", "0009", "用户未订购该业务", "");
            case "querydefaultring":
                return line.current == null ? ct("defaultRingResponse", "0010", "用户未设置默认彩铃", "")
                        : ct("defaultRingResponse", "0000", "成功", ",\"crbt_id_list\":{\"crbt_id\":\"" + line.current + "\"}");
            case "querycrbtdetail":
                String[] detail = tone(params.get("resource_id"));
                return detail == null ? ct("BasicJTResponse", "0013", "铃音不存在", "") : ct("music_product", "0000", "成功",
                        ",\"song_name\":\"" + detail[0] + "\",\"singer_name\":\"" + detail[1] + "\"");
            case "setring":
                if (!line.box.containsKey(toneId)) {
                    return ct("BasicJTResponse", "0011", "铃音不在用户的铃音库中", "");
                }
                line.current = toneId;
                return ct("BasicJTResponse", "0000", "设置成功", "");
            case "order_nofee":
                if (!line.vip) {
                    return ct("BasicJTResponse", "0005", UNPAID, "");
                }
                line.order(toneId);
                return ct("BasicJTResponse", "0000", "订购成功", "");
            case "deletecrbtring":
                if (params.get("random_key") == null || params.get("random_key").isEmpty()) {
                    return ct("BasicJTResponse", "0012", "验证码错误", "");
                }
                return line.delete(toneId) ? ct("BasicJTResponse", "0000", "删除成功", "")
                        : ct("BasicJTResponse", "0011", "铃音不在用户的铃音库中", "");
            default:
                return ct("BasicJTResponse", "0005", UNPAID, "");
        }
    }

    private static String ct(String wrapper, String code, String message, String extra) {
        return "{\"" + wrapper + "\":{\"res_code\":\"" + code + "\",\"res_message\":\"" + message + "\"" + extra + "}}";
    }

    private static synchronized String unicom(String name, Map<String, String> params, String body) {
        // orderRingOnePointMon posts the number in a JSON body
        String number = params.containsKey("callNumber") ? params.get("callNumber") : field(body, "phoneNumber");
        if ("".equals(number)) {
            return cu("300001", "号码不能为空", "");
        }
        Line line = line(number);
        switch (name) {
            case "qryUserLocation":
                return cu("000000", "成功", ",\"provinceId\":\"11\",\"provinceName\":\"北京\"");
            case "queryUserInfo":
                return cu("000000", "成功", ",\"netType\":\"4G\"");
            case "qryUserBasInfo":
                return cu("000000", "成功", ",\"userInfo\":{\"userStatus\":\"" + (line.ringBackTone ? "0" : "1") + "\"}");
            case "qrySubedProductsNoToken":
                return cu("000000", "成功", ",\"subedProducts\":[" + (line.vip ? "{\"productId\":\"" + CU_VIP_PRODUCT + "\"}" : "") + "]");
            case "qryUserBox":
            case "qryUserTone":
                return cu("000000", "成功", ",\"totalCount\":" + line.box.size() + ",\"ringConciseInfos\":"
                        + box(line, "ringID", "ringName", "ringSinger", "ringPrice", "validDate"));
            case "qryToneSet":
                return line.current == null ? cu("000000", "成功", ",\"totalCount\":0")
                        : cu("000000", "成功", ",\"totalCount\":1,\"userToneSettingInfos\":[{\"toneID\":\"" + line.current + "\"}]");
            case "qryRingById":
                String[] ring = tone(params.get("ringId"));
                return ring == null ? cu("300013", "彩铃不存在", "") : cu("000000", "成功",
                        ",\"ring\":{\"ringName\":\"" + ring[0] + "\",\"singerName\":\"" + ring[1] + "\"}");
            case "setTone":
                // the setting is posted as setting={...,"toneID":"..."}; operType 1 cancels the current tone
                String settingTone = field(body, "toneID");
                if ("1".equals(params.get("operType"))) {
                    line.current = null;
                } else if (line.box.containsKey(settingTone)) {
                    line.current = settingTone;
                } else {
                    return cu("300011", "彩铃不在用户的铃音库中", "");
                }
                return cu("000000", "设置成功", "");
            case "orderRingOnePointMon":
                if (!line.vip) {
                    return cu("300005", UNPAID, "");
                }
                line.order(field(body, "ringId"));
                return cu("000000", "订购成功", "");
            case "delTone":
                return line.delete(params.get("toneID")) ? cu("000000", "删除成功", "")
                        : cu("300011", "彩铃不在用户的铃音库中", "");
            case "sendLoginCode":
                return cu("000000", "验证码已下发", "");
            case "unSubProductNoToken":
                if (line.vip) {
                    line.vip = false;
                    return cu("000000", "退订成功", "");
                }
                return cu("300009", "用户未订购该产品", "");
            default:
                return cu("300005", UNPAID, "");
        }
    }

    /** The line of a number (a request that names none gets a fresh default line). */
    private static Line line(String number) {
        return number == null ? new Line() : LINES.computeIfAbsent(number, key -> new Line());
    }

    /** A string field of a JSON body; null when it has none. */
    private static String field(String body, String name) {
        Matcher value = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(body);
        return value.find() ? value.group(1) : null;
    }

    /** A tone in any number's box, by id: name, singer, validity; null when there is none. */
    private static String[] tone(String id) {
        for (Line line : LINES.values()) {
            if (line.box.containsKey(id)) {
                return line.box.get(id);
            }
        }
        return null;
    }

    private static String cu(String code, String message, String extra) {
        return "{\"returnCode\":\"" + code + "\",\"description\":\"" + message + "\"" + extra + "}";
    }

    /** The tone box as a JSON array, under the operator's names for id, name, singer, price (none paid) and validity. */
    private static String box(Line line, String... fields) {
        StringBuilder items = new StringBuilder("[");
        for (Map.Entry<String, String[]> tone : line.box.entrySet()) {
            String[] values = {tone.getKey(), tone.getValue()[0], tone.getValue()[1], "0", tone.getValue()[2]};
            items.append(items.length() == 1 ? "{" : ",{");
            for (int i = 0; i < fields.length; i++) {
                items.append(i == 0 ? "" : ",").append('"').append(fields[i]).append("\":\"").append(values[i]).append('"');
            }
            items.append('}');
        }
        return items.append(']').toString();
    }
}
