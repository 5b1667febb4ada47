/*
 * Holds one doctor's profile: id, name, title, photo URL, skills, introduction, hospital id and
 * name, department name, and whether appointments can be booked. It is a Serializable bean whose
 * getters return exactly what the setters stored.
 */
package com.neusoft.gopaync.function.doctor.data;

import java.io.Serializable;

/**
 * 医生信息
 */
public class HisDoctorEntity implements Serializable {

    private static final long serialVersionUID = 684284774150782823L;

    private Long id;	// 编号
    private String name;	// 姓名
    /**
     * The title is free text here, unlike the HisDoctorTitle enum used in DoctorFilterData, so the
     * two are not directly comparable.
     */
    private String title;	// 职称
    /**
     * A String URL that may be null; loading the image is up to the caller, for example through
     * ImageCache.
     */
    private String imgUrl;	// 头像
    private String skills;	// 擅长
    private String introduction;	// 简介
    /**
     * The hospital id and hospital name are stored separately; nothing keeps them consistent.
     */
    private Long hosId;	// 医院编号
    private String hosName;	// 医院名称
    private String deptName;	// 科室名称
    /**
     * A primitive flag that starts false, so a doctor is not bookable unless the flag is set.
     */
    private boolean appoint;	// 是否可预约

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public Long getHosId() {
        return hosId;
    }

    public void setHosId(Long hosId) {
        this.hosId = hosId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public boolean isAppoint() {
        return appoint;
    }

    public void setAppoint(boolean appoint) {
        this.appoint = appoint;
    }
}
