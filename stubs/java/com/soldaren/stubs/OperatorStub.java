package com.soldaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the operators' ring-back-tone, VIP and login services (China Telecom open API under /ctcc, China
 * Unicom ring platform under /cucc) and the ringtone app's log server (/ringlog). It answers every number as a
 * line that has the basic ring-back-tone function and no monthly package: checks say so, SMS codes are sent,
 * every subscription or order is refused as unpaid, unsubscribing finds nothing to cancel.
 */
public class OperatorStub implements HttpHandler {
    private static final String UNPAID = "未支付，订购未成功";

    static void register(StubServer server) {
        OperatorStub stub = new OperatorStub();
        server.handle("/ctcc/", stub);
        server.handle("/cucc/", stub);
        server.handle("/ringlog", stub);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubServer.body(exchange);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
        String answer;
        if (path.startsWith("/ringlog")) {
            answer = "ok";
        } else if (path.startsWith("/ctcc/")) {
            answer = telecom(name);
        } else {
            answer = unicom(name);
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String telecom(String name) {
        switch (name) {
            case "iscrbtuser":
                return ct("BasicJTResponse", "0000", "彩铃用户", "");
            case "querypackagelist":
                return ct("UserPackageListResp", "0000", "成功", "");
            case "emplanunched":
                return ct("EmpPackageResp", "0000", "验证码已下发", ",\"fee_type\":\"1\"");
            case "sendrandom":
            case "opencrbt_sendrandomkey":
            case "sendsmstemplatewithport":
                return ct("BasicJTResponse", "0000", "验证码已下发", "");
            case "unsubscribebyemp":
                return ct("BasicJTResponse", "0009", "用户未订购该业务", "");
            case "querydefaultring":
                return ct("defaultRingResponse", "0010", "用户未设置默认彩铃", "");
            default:
                return ct("BasicJTResponse", "0005", UNPAID, "");
        }
    }

    private static String ct(String wrapper, String code, String message, String extra) {
        return "{\"" + wrapper + "\":{\"res_code\":\"" + code + "\",\"res_message\":\"" + message + "\"" + extra + "}}";
    }

    private static String unicom(String name) {
        switch (name) {
            case "qryUserLocation":
                return cu("000000", "成功", ",\"provinceId\":\"11\",\"provinceName\":\"北京\"");
            case "queryUserInfo":
                return cu("000000", "成功", ",\"netType\":\"4G\"");
            case "qryUserBasInfo":
                return cu("000000", "成功", ",\"userInfo\":{\"userStatus\":\"0\"}");
            case "qrySubedProductsNoToken":
                return cu("000000", "成功", ",\"subedProducts\":[]");
            case "qryToneSet":
            case "qryUserTone":
                return cu("000000", "成功", ",\"totalCount\":0");
            case "sendLoginCode":
                return cu("000000", "验证码已下发", "");
            case "unSubProductNoToken":
                return cu("300009", "用户未订购该产品", "");
            default:
                return cu("300005", UNPAID, "");
        }
    }

    private static String cu(String code, String message, String extra) {
        return "{\"returnCode\":\"" + code + "\",\"description\":\"" + message + "\"" + extra + "}";
    }
}
