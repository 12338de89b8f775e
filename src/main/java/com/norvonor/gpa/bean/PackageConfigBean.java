/*
 * Plain holder for a package's configuration: identifiers, channel and login flags, version data,
 * visual settings such as icon, cover, bars and orientation, platform info and a list of media
 * ids. It has no logic beyond paired getters and setters and no declared constructor. A new
 * instance therefore starts with null objects and zero ints until each setter is called.
 */
package com.norvonor.gpa.bean;

import java.util.List;
import java.util.Map;

public class PackageConfigBean {

    private String ttad_app_name;
    private String ad_id;
    private String app_id;
    /**
     * The only camel-case field; its accessors getBundleId and setBundleId follow that spelling.
     */
    private String bundleId;
    private int channel_id;
    /**
     * Login and payment switches are ints, not booleans, so an unset value reads as 0 and any
     * other number is stored unchanged.
     */
    private int auto_login;
    private String name;
    private String source_channel;
    private int guest_nopay;
    /**
     * version_id and version_number are independent fields; setting one never updates the other.
     */
    private int version_id;
    private String link;
    /**
     * Two-level map of strings in which each outer key leads to its own map of string pairs. It is
     * null until setPlat_info is called.
     */
    private Map<String, Map<String, String>> plat_info;
    private int id;
    private int window_style;
    private String icon;
    private String version_number;
    private int template_type;
    private String cover;
    private String splash_bg;
    private String navigation_bar_style;
    private String navigation_bar_color;
    private String status_bar_style;
    private String status_bar_color;
    private String orientation;
    private int device_type;
    /**
     * Null until setMedia_ids is called, so readers must handle null as well as an empty list.
     */
    private List<String> media_ids;
    private String ttad_app_id;
    private String unite_appid;

    public String getUnite_appid() {
        return unite_appid;
    }

    public void setUnite_appid(String unite_appid) {
        this.unite_appid = unite_appid;
    }

    public String getTtad_app_name() {
        return ttad_app_name;
    }

    public void setTtad_app_name(String ttad_app_name) {
        this.ttad_app_name = ttad_app_name;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public int getAuto_login() {
        return auto_login;
    }

    public String getBundleId() {
        return bundleId;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public String getCover() {
        return cover;
    }

    public int getDevice_type() {
        return device_type;
    }

    public int getGuest_nopay() {
        return guest_nopay;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * id is an int kept apart from app_id, which is a string, and from version_id; nothing here
     * links them.
     */
    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the stored list itself, so changes made through the result alter this bean's state.
     */
    public List<String> getMedia_ids() {
        return media_ids;
    }

    public String getName() {
        return name;
    }

    public String getNavigation_bar_color() {
        return navigation_bar_color;
    }

    public String getNavigation_bar_style() {
        return navigation_bar_style;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * Returns the live map; the outer map and the inner maps it holds are shared with the caller,
     * not copied.
     */
    public Map<String, Map<String, String>> getPlat_info() {
        return plat_info;
    }

    public String getSource_channel() {
        return source_channel;
    }

    public String getSplash_bg() {
        return splash_bg;
    }

    public String getStatus_bar_color() {
        return status_bar_color;
    }

    public String getStatus_bar_style() {
        return status_bar_style;
    }

    public int getTemplate_type() {
        return template_type;
    }

    public String getTtad_app_id() {
        return ttad_app_id;
    }

    public int getVersion_id() {
        return version_id;
    }

    public String getVersion_number() {
        return version_number;
    }

    public int getWindow_style() {
        return window_style;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAuto_login(int auto_login) {
        this.auto_login = auto_login;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setGuest_nopay(int guest_nopay) {
        this.guest_nopay = guest_nopay;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show through getMedia_ids.
     */
    public void setMedia_ids(List<String> media_ids) {
        this.media_ids = media_ids;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigation_bar_color(String navigation_bar_color) {
        this.navigation_bar_color = navigation_bar_color;
    }

    public void setNavigation_bar_style(String navigation_bar_style) {
        this.navigation_bar_style = navigation_bar_style;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * Stores the map reference as given; a null argument sets the field back to its initial state.
     */
    public void setPlat_info(Map<String, Map<String, String>> plat_info) {
        this.plat_info = plat_info;
    }

    public void setSource_channel(String source_channel) {
        this.source_channel = source_channel;
    }

    public void setSplash_bg(String splash_bg) {
        this.splash_bg = splash_bg;
    }

    public void setStatus_bar_color(String status_bar_color) {
        this.status_bar_color = status_bar_color;
    }

    public void setStatus_bar_style(String status_bar_style) {
        this.status_bar_style = status_bar_style;
    }

    public void setTemplate_type(int template_type) {
        this.template_type = template_type;
    }

    public void setTtad_app_id(String ttad_app_id) {
        this.ttad_app_id = ttad_app_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }

    /**
     * Like every int setter here, this takes any value without a range check; template_type and
     * device_type behave the same way.
     */
    public void setWindow_style(int window_style) {
        this.window_style = window_style;
    }
}
