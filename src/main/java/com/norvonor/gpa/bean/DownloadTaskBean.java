/*
 * Mutable record for one app download: it inherits app metadata from AppInfoBean and adds task
 * fields for identity, status, byte counts, speed, target location and the URL in use. Each
 * accessor reads or writes its field directly with no checks, so callers must keep values
 * consistent, such as keeping size_downloaded within size_all.
 */
package com.norvonor.gpa.bean;

import com.norvonor.gpa.AppInfoBean;

public class DownloadTaskBean extends AppInfoBean {
    private String task_id;
    /**
     * Kept as a plain int; this class defines no allowed values, and the setter stores whatever it
     * is given.
     */
    private int download_status;
    //长度
    private long size_all;
    private long size_downloaded;
    private long current_speed;
    private long date;
    private String download_folder; //下载目录
    private String download_filename; //下载文件名
    private long installedVersionCode;

    /**
     * Separate from the inherited download URL: the AppInfoBean constructor copies that one but
     * leaves this field null until setCurrent_url is called.
     */
    private String current_url;

    /**
     * Leaves every field at its default, with null strings and zero numbers.
     */
    public DownloadTaskBean() {}

    public long getCurrent_speed() {
        return current_speed;
    }

    public String getCurrent_url() {
        return current_url;
    }

    public long getDate() {
        return date;
    }

    public String getDownload_filename() {
        return download_filename;
    }

    public String getDownload_folder() {
        return download_folder;
    }

    public int getDownload_status() {
        return download_status;
    }

    public long getInstalledVersionCode() {
        return installedVersionCode;
    }

    public long getSize_all() {
        return size_all;
    }

    public long getSize_downloaded() {
        return size_downloaded;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setCurrent_speed(long current_speed) {
        this.current_speed = current_speed;
    }

    public void setCurrent_url(String current_url) {
        this.current_url = current_url;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDownload_filename(String download_filename) {
        this.download_filename = download_filename;
    }

    public void setDownload_folder(String download_folder) {
        this.download_folder = download_folder;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public void setInstalledVersionCode(long installedVersionCode) {
        this.installedVersionCode = installedVersionCode;
    }

    public void setSize_all(long size_all) {
        this.size_all = size_all;
    }

    public void setSize_downloaded(long size_downloaded) {
        this.size_downloaded = size_downloaded;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    /**
     * Copies only size, bundle id, download URL, version and name from appInfo. Other inherited
     * fields and all task fields keep their defaults, and a null appInfo gives the same state as
     * the no-arg constructor.
     */
    public DownloadTaskBean(AppInfoBean appInfo) {
        if (appInfo != null) {
            setSize(appInfo.getSize());
            setBundle_id(appInfo.getBundle_id());
            setDownload_url(appInfo.getDownload_url());
            setVersion(appInfo.getVersion());
            setName(appInfo.getName());
        }
    }
}
