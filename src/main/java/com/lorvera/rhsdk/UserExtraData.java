/*
 * Carries one role event's data as plain fields: an int event code in dataType, server and role
 * identifiers, and two long timestamps. Nothing is validated or converted. Every String starts
 * null and every number starts at zero, so an unset number cannot be told apart from an explicit
 * zero. toString prints all thirteen fields for logging.
 */
package com.lorvera.rhsdk;

/**
 * 角色数据 (kMNWSendRoleData JSON). dataType: 1 选择服务器, 2 创建角色, 3 进入游戏, 4 角色升级, 5 退出游戏.
 */
public class UserExtraData {
    /**
     * Only the values 1 to 5 listed above carry a meaning here. The setter accepts any int, and
     * the default 0 matches none of them.
     */
    private int dataType;
    /**
     * Held as an int while roleID and roleLevel are strings, so a server identifier must fit in a
     * signed 32-bit value.
     */
    private int serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Kept as text, so this class does no numeric comparison of levels.
     */
    private String roleLevel;
    /**
     * Int amount that stays 0 when never set.
     */
    private int moneyNum;
    private String roleGameName;
    private String extraDate;
    private String others;
    private String gameName;
    /**
     * No unit is enforced here, and both timestamps stay 0 until set.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getRoleGameName() {
        return roleGameName;
    }

    public void setRoleGameName(String roleGameName) {
        this.roleGameName = roleGameName;
    }

    public String getExtraDate() {
        return extraDate;
    }

    public void setExtraDate(String extraDate) {
        this.extraDate = extraDate;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    @Override
    public String toString() {
        // String fields are quoted and numeric ones are not, so an unset string prints as 'null'
        // while an unset number prints as 0.
        return "UserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", serverName='" + serverName
                + "', roleID='" + roleID + "', roleName='" + roleName + "', roleLevel='" + roleLevel
                + "', moneyNum=" + moneyNum + ", roleGameName='" + roleGameName + "', extraDate='" + extraDate
                + "', others='" + others + "', gameName='" + gameName + "', roleCreateTime=" + roleCreateTime
                + ", roleLevelUpTime=" + roleLevelUpTime + "}";
    }
}
