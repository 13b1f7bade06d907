/*
 * One class serves two reply shapes: a totals reply fills type1 to type7, and a wallet entry fills
 * type, amount, createTime and remark. Whichever shape was not sent stays null, or 0 for type.
 * Every amount is a string, so no arithmetic happens here, and a caller must parse the text before
 * adding or comparing amounts.
 */
package com.mivanor.entity;

/**
 * Wallet totals by type (getWalletInfo), or one wallet entry (walletlist).
 */
public class WorkerWallet {
    /** salary */
    private String type1;
    /** travel */
    private String type2;
    /** award */
    private String type3;
    /** fine */
    private String type4;
    /** withdrawn */
    private String type5;
    /** withdrawal pending */
    private String type6;
    /** withdrawable balance */
    private String type7;
    /** entry type 1-6 */
    private int type;
    /**
     * The amount is kept as the text the reply gave, for example "12.50", with no parsing or
     * rounding.
     */
    private String amount;
    private String createTime;
    private String remark;

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getType3() {
        return type3;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getType4() {
        return type4;
    }

    public void setType4(String type4) {
        this.type4 = type4;
    }

    public String getType5() {
        return type5;
    }

    public void setType5(String type5) {
        this.type5 = type5;
    }

    public String getType6() {
        return type6;
    }

    public void setType6(String type6) {
        this.type6 = type6;
    }

    /**
     * Like the other totals, the balance is text that may be null when the object holds a wallet
     * entry instead.
     */
    public String getType7() {
        return type7;
    }

    public void setType7(String type7) {
        this.type7 = type7;
    }

    /**
     * type is an int, so an object filled from a totals reply returns 0, which lies outside the
     * entry range 1-6.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
