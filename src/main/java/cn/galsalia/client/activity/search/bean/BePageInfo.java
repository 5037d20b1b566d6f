/*
 * Paging details for a goods search, with every value, counts and offsets included, kept as a
 * String. Only getters are shown, so nothing in this class sets the fields.
 */
package cn.galsalia.client.activity.search.bean;

public class BePageInfo {

    /**
     * Numbers arrive as text, so callers must parse them and handle null or non-numeric values
     * themselves.
     */
    private String count;
    private String curPage;
    private String firstPage ;
    private String goodsName;
    private String lastPage;
    private String limit;
    private String offset;
    private String pageCount ;
    private String pageSize ;

    public String getCount() {
        return count;
    }

    public String getCurPage() {
        return curPage;
    }

    public String getFirstPage() {
        return firstPage;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getLastPage() {
        return lastPage;
    }

    public String getLimit() {
        return limit;
    }

    public String getOffset() {
        return offset;
    }

    public String getPageCount() {
        return pageCount;
    }

    public String getPageSize() {
        return pageSize;
    }
}
