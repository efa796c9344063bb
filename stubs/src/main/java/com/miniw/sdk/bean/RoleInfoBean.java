// Stand-in for the attribution SDK's role bean (not the vendor's code).
package com.miniw.sdk.bean;

/**
 * Nine role fields, set by setters and read only by toString for sdkReportRole's log; an unset
 * type prints 0, other unset fields 'null'.
 */
public class RoleInfoBean {
    private int type;
    private String id;
    private String level;
    private String nickname;
    private String sid;
    private String userId;
    private String roleCreateTime;
    private String roleLevelUpTime;
    private String serverName;

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleLevelUpTime(String roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "RoleInfoBean{type=" + type + ", id='" + id + "', level='" + level + "', nickname='" + nickname
                + "', sid='" + sid + "', userId='" + userId + "', roleCreateTime='" + roleCreateTime
                + "', roleLevelUpTime='" + roleLevelUpTime + "', serverName='" + serverName + "'}";
    }
}
