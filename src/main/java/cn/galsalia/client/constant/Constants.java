/*
 * Collects shared string keys, all prefixed with an underscore except location_address, plus two
 * price unit suffixes. key_id and key_company_id differ only by the _store suffix, so the two keys
 * never collide.
 */
package cn.galsalia.client.constant;

public class Constants {

    public static final String key_id = "_ids";
    public static final String key_company_id = "_ids_store";
    public static final String key_OBJECT = "_object";
    public static final String key_OBJECT1 = "_object1";
    public static final String key_LIST = "_list";
    public static final String key_MESSAGE = "_message";
    public static final String key_BaseType = "_base";
    public static final String key_lat = "_lat";
    public static final String key_lng = "_lng";
    public static final String key_title = "_title";
    public static final String key_url = "_url";
    public static final String key_type = "_type";
    public static final String location_address= "address";
    public static final String str_unit1 = "元";
    /**
     * Ends in a slash, so any text appended after it reads as a price per that unit.
     */
    public static final String str_unit2 = "元/";

}
