/*
 * Groups function entries of the service page under a name, an index and a type; the constructor
 * fixes those three, and entries are appended afterwards through addEntryToSubs.
 */
package com.neusoft.gopaync.home.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务页的一个分组（按 domains 归类的功能入口）
 */
public class ServiceGroup implements Serializable {

    private static final long serialVersionUID = -1893306243916958421L;

    private String groupName;	// 分组名称
    private int groupId;	// 分组下标
    private int groupType;	// 1-首个分组 2-其他分组
    /**
     * Starts as an empty list that is never reassigned, so getSubs does not return null; it
     * returns the live list, so changes made through it show up in the group.
     */
    private List<MainEntryModel> subs = new ArrayList<MainEntryModel>();	// 分组内的入口

    public ServiceGroup(String groupName, int groupId, int groupType) {
        this.groupName = groupName;
        this.groupId = groupId;
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public List<MainEntryModel> getSubs() {
        return subs;
    }

    public void addEntryToSubs(MainEntryModel entry) {
        subs.add(entry);
    }
}
