/*
 * Serializable holder for a member's extra profile: nickname and its suffix number, sex as both a
 * code and a name, birthday, email, avatar and two flags. Its only logic ties the sex name to the
 * sex code. setSexName also rewrites the code, but setSex leaves the name untouched, so the two
 * fields agree only when the name is set last.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 会员扩展信息（昵称、性别、生日、邮箱、头像等）
 */
public class ComMemberInfo implements Serializable {

    private static final long serialVersionUID = 6349087011862215031L;

    private String userName;	// 昵称
    private String userRandomNo;	// 昵称后缀编号
    /**
     * 性别代码：0-保密 1-男 2-女。setSexName 同时改写它，所以修改性别后 getSex 给出新的代码。
     */
    private Integer sex;
    private String sexName;	// 性别名称：男/女/保密
    private Date birthday;	// 生日
    private String email;	// 邮箱
    private String avatar;	// 头像
    /**
     * Both flags are primitive booleans, so they read false on a new object until set.
     */
    private boolean entAuth;	// 是否已企业认证
    private boolean queryCard;	// 是否可查询社保卡

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserRandomNo() {
        return userRandomNo;
    }

    public void setUserRandomNo(String userRandomNo) {
        this.userRandomNo = userRandomNo;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getSexName() {
        return sexName;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
        // Only these three exact names change the code. Any other name, null included, is still
        // stored in sexName but leaves sex at its previous value. For example, setSexName("女")
        // stores the name and sets sex to 2, while setSexName("未知") stores the name and keeps the
        // old code.
        if ("男".equals(sexName)) {
            this.sex = 1;
        } else if ("女".equals(sexName)) {
            this.sex = 2;
        } else if ("保密".equals(sexName)) {
            this.sex = 0;
        }
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isEntAuth() {
        return entAuth;
    }

    public void setEntAuth(boolean entAuth) {
        this.entAuth = entAuth;
    }

    public boolean isQueryCard() {
        return queryCard;
    }

    public void setQueryCard(boolean queryCard) {
        this.queryCard = queryCard;
    }
}
