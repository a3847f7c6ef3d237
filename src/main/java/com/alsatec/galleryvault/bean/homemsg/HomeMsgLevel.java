/*
 * Mutable holder for one row of HOME_MSG_LEVEL, pairing a message type with a level under a
 * nullable id; HomeMsgLevelDao reads and writes it.
 */
package com.alsatec.galleryvault.bean.homemsg;

public class HomeMsgLevel {
    private Long id;
    private Integer msgType;
    private Integer level;

    public HomeMsgLevel() {
    }

    public Long getId() {
        return id;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    /**
     * Leaves out id, so two rows with equal type and level print the same.
     */
    @Override
    public String toString() {
        return "HomeMsgLevel{" +
                "level=" + level +
                ", msgType=" + msgType +
                '}';
    }

    public HomeMsgLevel(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the columns read by HomeMsgLevelDao.readEntity.
     */
    public HomeMsgLevel(Long id, Integer msgType, Integer level) {
        this.id = id;
        this.msgType = msgType;
        this.level = level;
    }

}
