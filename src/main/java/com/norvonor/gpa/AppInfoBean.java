package com.norvonor.gpa;

/**
 * App info the page sends and receives. Gson serialises it, so the field names are the JSON keys.
 */
public class AppInfoBean {
    private String size;
    private String bundle_id;
    private String download_url;
    private String version;
    private String name;
    // download state, or 6 when the app is installed (see DownloadHelper.STATUS_*)
    private int status;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public void setBundle_id(String bundle_id) {
        this.bundle_id = bundle_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
