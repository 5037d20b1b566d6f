/*
 * Holds one coupon with its id, user link, title, amount text and type. Only the selection flag
 * and the type can be changed after creation.
 */
package cn.galsalia.client.bean.coupons;

public class BeCoupons {
    private String id;
    private String couponsUserId;
    private String title;
    private String amount;
    private Integer type;
    /**
     * Starts as false, so a new coupon is unselected until setIsSelect is called.
     */
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {

        this.isSelect = isSelect;
    }

    public String getAmount() {
        return amount;
    }

    public String getCouponsUserId() {
        return couponsUserId;
    }

    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
