/*
 * Carries a store's details as text; the follow flag and follower count are parsed to ints through
 * ParseUtil on every read, and setFocusNum writes a new count back as text, so the next
 * getFocusNum returns it.
 */
package cn.galsalia.client.activity.store.bean;

import com.valbevik.framework.text.ParseUtil;

public class BeStoreDeatil {
	private String allGoods;	//全部商品数量
	private String attentionFlag;	//关注标志(0.未关注,1.已关注)
	private String backgroundImg;//店铺背景图
	private String focusNum;	//关注数量
	private String id;			//企业id
	private String name;		//店铺名称
	private String newGoods;	//新商品数量
	private String thumbUrl;	//缩略图URL

	public int getAttentionFlag() {
		return ParseUtil.parseInt(attentionFlag);
	}

	public String getBackgroundImg() {
		return backgroundImg;
	}

	public String getAllGoods() {
		return allGoods;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public int getFocusNum() {
		return ParseUtil.parseInt(focusNum);

	}
	public  void setFocusNum(int num){
		this.focusNum = String.valueOf(num);
	}


	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNewGoods() {
		return newGoods;
	}
}
