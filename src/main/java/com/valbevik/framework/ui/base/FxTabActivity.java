/*
 * Base for a tab screen. Its bottom RadioGroup buttons are built from BeTab entries, and its
 * fragments share one container, where they are shown or hidden rather than replaced.
 * currentFragment tracks the visible fragment and is updated only by switchContent. initFragment
 * shows the fragment from initIndexFragment first. onCheckedChanged is left to subclasses, which
 * turn a checked button into a switchContent call.
 */
package com.valbevik.framework.ui.base;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbevik.framework.R;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.ui.bean.BeTab;

/**
 * Des: 底部标签主界面基类：RadioGroup 切换 Fragment（容器 R.id.fx_tab_content）
 */
public abstract class FxTabActivity extends FxActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * 当前显示的 Fragment
     */
    protected FxFragment currentFragment;

    /**
     * 创建各标签的 Fragment，返回首个显示的
     */
    protected abstract FxFragment initIndexFragment();

    protected void initFragment(Bundle savedInstanceState) {
        // On the first call currentFragment is null, so nothing is hidden and the index fragment
        // is added.
        switchContent(currentFragment, initIndexFragment());
    }

    /**
     * 隐藏 from，显示（或加入）to，并刷新标题栏菜单
     */
    public void switchContent(FxFragment from, FxFragment to) {
        // A null target, or reselecting the current fragment while it is added, does nothing.
        if (to == null || (from == to && to.isAdded())) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // from is only hidden, never removed. Its view and state survive, and selecting it later
        // takes the show branch below.
        if (from != null && from != to && from.isAdded()) {
            transaction.hide(from);
        }
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(R.id.fx_tab_content, to);
        }
        // Committing with state loss allowed lets a switch happen after onSaveInstanceState
        // without throwing. Executing at once makes isAdded true before the next switch checks it.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        currentFragment = to;
        // Rebuilds the options menu for the fragment now shown.
        invalidateOptionsMenu();
    }

    /**
     * 按 BeTab 生成一个底部标签按钮加入 group
     */
    public void addRadioView(BeTab tab, RadioGroup group) {
        RadioButton button = new RadioButton(this);
        button.setId(tab.getViewId());
        button.setTag(tab.getTag());
        button.setText(tab.getTitle());
        // Clears the radio circle and background so that only the top icon and the title remain.
        button.setButtonDrawable(null);
        button.setBackground(null);
        button.setGravity(Gravity.CENTER);
        button.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIcon(), 0, 0);
        // The first matching state wins: checked buttons use fx_tab_checked, and all others match
        // the empty state and use fx_tab_normal.
        button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{getResources().getColor(R.color.fx_tab_checked), getResources().getColor(R.color.fx_tab_normal)}));
        button.setChecked(tab.isChecked());
        // Width 0 with weight 1 shares the group's width equally among the buttons when the group
        // is horizontal.
        group.addView(button, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
