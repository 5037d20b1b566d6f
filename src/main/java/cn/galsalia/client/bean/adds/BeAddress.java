package cn.galsalia.client.bean.adds;

import java.io.Serializable;

/**
 * A delivery address of the user, as the server sends it ("list", "userAddress") and as it is sent
 * back whole as JSON on create and update. The default flag travels as the string "1" or "0".
 */
public class BeAddress implements Serializable {
    private String id;
    private String userId;
    private String consignee;//收货人
    private String mobile;//联系电话
    private String address;//详细地址
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String defaultFlag;//1 默认地址

    public String getId() {
        return id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Province, city, district and the detail text joined for display; a missing part is left out.
     */
    public String getAllAddress() {
        StringBuilder all = new StringBuilder();
        for (String part : new String[]{provinceName, cityName, districtName, address}) {
            if (part != null) {
                all.append(part);
            }
        }
        return all.toString();
    }

    public boolean getDefaultFlag() {
        return "1".equals(defaultFlag);
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
