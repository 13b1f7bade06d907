package com.mivanor.util;

/**
 * Addresses of the backend, the weather service and the object store.
 * The Java system property "hours.host" (e.g. "http://127.0.0.1:8080/") points all of them at one host.
 */
public class UrlUtil {
    private static final String HOST_PROPERTY = System.getProperty("hours.host");

    /** Backend host, always ending with "/". */
    public static final String HOST = HOST_PROPERTY != null ? withSlash(HOST_PROPERTY) : "https://api.app.example/";

    /** Weather service (query: version, city, appid, appsecret). */
    public static final String WEATHER_URL = HOST_PROPERTY != null ? HOST + "weather" : "https://tianqiapi.com/api";

    /** Object store endpoint and bucket. */
    public static final String OSS_ENDPOINT = HOST_PROPERTY != null
            ? HOST.substring(0, HOST.length() - 1) : "https://oss-cn-hangzhou.aliyuncs.com";
    public static final String OSS_BUCKET = "hours";

    private static String withSlash(String host) {
        return host.endsWith("/") ? host : host + "/";
    }

    /** 二维码 */
    public static String QRcode() {
        return HOST + "QRcode";
    }

    /** 签到/反馈 */
    public static String qiandao() {
        return HOST + "qiandao";
    }

    /** 请假列表 */
    public static String qingjiaList() {
        return HOST + "qingjiaList";
    }

    /** 请假提交 */
    public static String qingjiasubmit() {
        return HOST + "qingjiasubmit";
    }

    /** 文件上传 */
    public static String uploadFile() {
        return HOST + "uploadFile";
    }

    /** 钱包明细 */
    public static String walletlist() {
        return HOST + "walletlist";
    }

    /** 配置列表 */
    public static String getConfig() {
        return HOST + "getConfig";
    }

    /** 版本信息 */
    public static String getVersion() {
        return HOST + "getVersion";
    }
}
