/*
 * Holds one shop item as a flat set of ORMLite columns, with a getter and a setter for every
 * field. Two ids coexist. _id is the local key the database generates, and virtualGoodsId is the
 * item's own id, so finding an item by its id means querying that column rather than the key. The
 * price, sales and stock figures are plain ints that default to 0 when unset.
 */
package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A virtual good from the shop list, stored in db_virtualgoods.
 */
@DatabaseTable(tableName = "db_virtualgoods")
public class VirtualGoodsGosn implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert. set_id lets a caller aim an update at a row that has already been
     * saved.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private int virtualGoodsId;

    @DatabaseField
    private String goodsName;

    @DatabaseField
    private String disc;

    @DatabaseField
    private String msg;

    /**
     * vgType is an int code paired with the text in vgValue; this class defines no meaning for
     * either.
     */
    @DatabaseField
    private int vgType;

    @DatabaseField
    private String vgValue;

    /**
     * imgUrl, spUrl and lyUrl are three separate plain string columns, each null when not given.
     */
    @DatabaseField
    private String imgUrl;

    @DatabaseField
    private String spUrl;

    @DatabaseField
    private String lyUrl;

    /**
     * needPoint, sellCount and stockCount accept any int value; no range or relation between them
     * is enforced in this class.
     */
    @DatabaseField
    private int needPoint;

    @DatabaseField
    private int sellCount;

    @DatabaseField
    private int stockCount;

    /**
     * countDes is a text column kept apart from the numeric counts, so setting the counts does not
     * change it.
     */
    @DatabaseField
    private String countDes;

    /**
     * A single free-text column; any structure inside it is left to the code that reads it.
     */
    @DatabaseField
    private String pars;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getVirtualGoodsId() {
        return virtualGoodsId;
    }

    public void setVirtualGoodsId(int virtualGoodsId) {
        this.virtualGoodsId = virtualGoodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getDisc() {
        return disc;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getVgType() {
        return vgType;
    }

    public void setVgType(int vgType) {
        this.vgType = vgType;
    }

    public String getVgValue() {
        return vgValue;
    }

    public void setVgValue(String vgValue) {
        this.vgValue = vgValue;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSpUrl() {
        return spUrl;
    }

    public void setSpUrl(String spUrl) {
        this.spUrl = spUrl;
    }

    public String getLyUrl() {
        return lyUrl;
    }

    public void setLyUrl(String lyUrl) {
        this.lyUrl = lyUrl;
    }

    public int getNeedPoint() {
        return needPoint;
    }

    public void setNeedPoint(int needPoint) {
        this.needPoint = needPoint;
    }

    public int getSellCount() {
        return sellCount;
    }

    public void setSellCount(int sellCount) {
        this.sellCount = sellCount;
    }

    public int getStockCount() {
        return stockCount;
    }

    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }

    public String getCountDes() {
        return countDes;
    }

    public void setCountDes(String countDes) {
        this.countDes = countDes;
    }

    public String getPars() {
        return pars;
    }

    public void setPars(String pars) {
        this.pars = pars;
    }
}
