package cn.galsalia.client.bean.adds;

/**
 * One region (province, city or district) of the region lists.
 */
public class BeCity {
    private String id;
    private String keyName;//名称

    public String getId() {
        return id;
    }

    public String getKeyName() {
        return keyName;
    }
}
