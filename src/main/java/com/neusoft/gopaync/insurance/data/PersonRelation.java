/*
 * Maps household relations to Chinese display labels: each constant carries a fixed label returned
 * by toString, and a static helper turns a relation index and a gender flag into the gendered
 * label for that relative. The switch cases 0 to 9 follow the constants' declaration order, so a
 * constant's ordinal() selects its matching case.
 */
package com.neusoft.gopaync.insurance.data;

/**
 * 人员关系
 */
public enum PersonRelation {
    self("本人"), spouse("配偶"), parents("父母"), child("子女"), brothers("兄弟姊妹"),
    grandparents("祖父母"), out_grandparents("外祖父母"), grandson("孙子/女"), out_grandson("外孙子/女"), other("其他");

    private final String text;

    private PersonRelation(String text){
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * 根据下标获取关系文本
     * @param setFlg 关系下标
     * @param gender true:男 false:女
     * @return 显示文本
     */
    public static String getRelationToSelf(int setFlg,boolean gender) {

        // An index outside 0 to 9 matches no case, so retValue is returned unchanged.
        String retValue = "";

        switch (setFlg) {
        case 0:
            retValue = "我";
            break;
        case 1:
            // Only cases 0 and 9 ignore gender; for example setFlg 2 gives 父亲 when gender is true
            // and 母亲 when it is false.
            retValue = gender ? "丈夫" : "妻子";
            break;
        case 2:
            retValue = gender ? "父亲" : "母亲";
            break;
        case 3:
            retValue = gender ? "儿子" : "女儿";
            break;
        case 4:
            retValue = gender ? "兄弟" : "姊妹";
            break;
        case 5:
            retValue = gender ? "祖父" : "祖母";
            break;
        case 6:
            retValue = gender ? "外祖父" : "外祖母";
            break;
        case 7:
            retValue = gender ? "孙子" : "孙女";
            break;
        case 8:
            retValue = gender ? "外孙子" : "外孙女";
            break;
        case 9:
            retValue = "其他";
            break;
        }

        return retValue;
    }
}
