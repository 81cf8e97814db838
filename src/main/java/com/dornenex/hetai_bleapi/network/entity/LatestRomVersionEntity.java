/*
 * Holder for a version record: download url, description, version and version_code strings, an md5
 * string and an is_forced int, each with a plain getter and setter.
 */
package com.dornenex.hetai_bleapi.network.entity;

public class LatestRomVersionEntity {
    private String url;

    private String description;

    private String version_code;

    /**
     * This is an int, unlike the other fields, so an unset value reads as 0 rather than null.
     */
    private int is_forced;

    private String md5;

    private String version;

    public String getDescription(){
        return this.description;
    }
    public int getIs_forced(){
        return this.is_forced;
    }
    public String getMd5(){
        return this.md5;
    }
    public String getUrl(){
        return this.url;
    }
    public String getVersion(){
        return this.version;
    }
    public String getVersion_code(){
        return this.version_code;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public void setIs_forced(int is_forced){
        this.is_forced = is_forced;
    }
    public void setMd5(String md5){
        this.md5 = md5;
    }
    public void setUrl(String url){
        this.url = url;
    }
    public void setVersion(String version){
        this.version = version;
    }
    public void setVersion_code(String version_code){
        this.version_code = version_code;
    }
}
