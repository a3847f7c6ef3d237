/*
 * Holds one home message record as nullable boxed fields, so any value can be missing, and serves
 * as the entity that HomeMsgItemDao stores in HOME_MSG_ITEM. The DAO writes a record through the
 * getters. On read it builds a new one through the eight-argument constructor, or fills an
 * existing one through the setters.
 */
package com.alsatec.galleryvault.bean.homemsg;

public class HomeMsgItem {
    /**
     * Nullable like every field here; the DAO maps it to the DEFAUT_LEVEL column and stores a null
     * as SQL NULL.
     */
    private Integer defautLevel;
    private Long id;
    private Integer msgType;
    /**
     * The DAO stores this as INTEGER 1 or 0 and reads it back as true for any nonzero value.
     */
    private Boolean hasHomeMsg;
    private Integer level;
    private String openTime;
    private String ignoreTime;
    private Integer lastModify;

    public HomeMsgItem() {
    }

    public Integer getDefautLevel() {
        return defautLevel;
    }

    public Boolean getHasHomeMsg() {
        return hasHomeMsg;
    }

    public Long getId() {
        return id;
    }

    public String getIgnoreTime() {
        return ignoreTime;
    }

    public Integer getLastModify() {
        return lastModify;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setDefautLevel(Integer defautLevel) {
        this.defautLevel = defautLevel;
    }

    public void setHasHomeMsg(Boolean hasHomeMsg) {
        this.hasHomeMsg = hasHomeMsg;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIgnoreTime(String ignoreTime) {
        this.ignoreTime = ignoreTime;
    }

    public void setLastModify(Integer lastModify) {
        this.lastModify = lastModify;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    @Override
    public String toString() {
        return "HomeMsgItem{" +
                "defautLevel=" + defautLevel +
                ", id=" + id +
                ", msgType=" + msgType +
                ", hasHomeMsg=" + hasHomeMsg +
                ", level=" + level +
                ", openTime='" + openTime + '\'' +
                ", ignoreTime='" + ignoreTime + '\'' +
                ", lastModify=" + lastModify +
                '}';
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public HomeMsgItem(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order in HomeMsgItemDao, which passes cursor values by
     * position; it differs from the field order above.
     */
    public HomeMsgItem(Long id, Integer msgType, Boolean hasHomeMsg, Integer defautLevel, Integer level, String openTime, String ignoreTime, Integer lastModify) {
        this.id = id;
        this.msgType = msgType;
        this.hasHomeMsg = hasHomeMsg;
        this.defautLevel = defautLevel;
        this.level = level;
        this.openTime = openTime;
        this.ignoreTime = ignoreTime;
        this.lastModify = lastModify;
    }

}
