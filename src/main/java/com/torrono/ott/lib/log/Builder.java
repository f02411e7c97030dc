/*
 * Holds the log module's settings with defaults, changed through chained setters that each return
 * this and read back through getters. LogConfig.init keeps one instance as shared state.
 * LogManager reads its cache flag, cache path, prefix, suffix and upload URL whenever it writes or
 * uploads, so a later setter call affects work that starts afterwards. LogModule can also fill an
 * instance from JSON with Gson.
 */
package com.torrono.ott.lib.log;

import com.torrono.ott.lib.log.utils.DateUtil;

public class Builder {
    /**
     * 日志调试模式,默认为true
     */
    private Boolean isLogDebugMode = true;
    /**
     * 日志级别,默认为5
     */
    private int logLevel = 5;
    /**
     * 日志总开关,默认为true
     */
    private Boolean isMasterSwitch = true;
    /**
     * 是否开启缓存,默认为false
     */
    private Boolean isCache = false;
    /**
     * 是否上传到服务器,默认为false
     */
    private Boolean isUpload = false;
    /**
     * 本地化文件保存目录,默认为LutongCache
     */
    private String cachePath = "LutongCache";
    /**
     * 缓存保留天数,默认为3
     */
    private Integer cacheDay = 3;
    /**
     * 文件名前缀,默认为yyyy-MM-dd格式的日期
     */
    private String prefix = DateUtil.getCurTime(DateUtil.FORMAT_YYYY_MM_DD);
    /**
     * 文件扩展名,默认为.log
     */
    private String suffix = ".log";
    /**
     * 日志上传地址
     */
    private String upLoadUrl = "upload.do";
    /**
     * 文件大小,默认为50*1024
     */
    private Integer fileSize = 50*1024;

    /**
     * Gson uses this no-argument constructor, so the field defaults stay for any key the JSON
     * omits; keys must match field names such as isCache or cachePath.
     */
    public Builder() {
    }

    public Builder setLogDebugMode(Boolean logDebugMode) {
        isLogDebugMode = logDebugMode;
        return this;
    }

    /**
     * The default 5 equals LogConfig.DEBUG.
     */
    public Builder setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Builder setMasterSwitch(Boolean masterSwitch) {
        isMasterSwitch = masterSwitch;
        return this;
    }

    public Builder setCache(Boolean cache) {
        isCache = cache;
        return this;
    }

    public Builder setUpload(Boolean upload) {
        isUpload = upload;
        return this;
    }

    public Builder setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public Builder setCacheDay(Integer cacheDay) {
        this.cacheDay = cacheDay;
        return this;
    }

    /**
     * The default prefix is the date at construction, so the log file name stays fixed for the
     * builder's life; one built on a given day keeps naming that day's file after midnight.
     */
    public Builder setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public Builder setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public Builder setUpLoadUrl(String upLoadUrl) {
        this.upLoadUrl = upLoadUrl;
        return this;
    }

    /**
     * The default 50*1024 is 51200.
     */
    public Builder setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
        return this;
    }


    public Boolean getLogDebugMode() {
        return isLogDebugMode;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public Boolean getMasterSwitch() {
        return isMasterSwitch;
    }

    public Boolean getCache() {
        return isCache;
    }

    public Boolean getUpload() {
        return isUpload;
    }

    public String getCachePath() {
        return cachePath;
    }

    public Integer getCacheDay() {
        return cacheDay;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getUpLoadUrl() {
        return upLoadUrl;
    }

    public Integer getFileSize() {
        return fileSize;
    }
}
