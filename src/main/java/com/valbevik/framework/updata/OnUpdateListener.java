package com.valbevik.framework.updata;

/**
 * Des: 版本更新结果回调
 */
public interface OnUpdateListener {

    /**
     * 无需更新（自动检查），或新版本已下载并交给系统安装
     */
    void onUpdateSuccess();

    /**
     * 检查或下载失败
     */
    void onUpdateError(String msg);

    /**
     * 用户取消更新：0 可继续使用，1 强制更新被拒绝，需关闭程序
     */
    void onUpdateCancel(int flag);
}
