/*
 * Picks the divider background for a grid cell from its position and the column count.
 */
package cn.galsalia.client.util;

import cn.galsalia.client.R;

/**
 * 网格分割线：每格画右边和下边的线，一行的最后一格只画下边
 */
public class GridDriverUtil {

    /**
     * 3 列网格
     */
    public static int getDriverBg3(int position) {
        // Positions 2, 5, 8 and so on end a row and get the bottom line only; position 4 gives 4 %
        // 3 = 1, so it gets the right line.
        return position % 3 == 2 ? R.drawable.grid_driver_bottom : R.drawable.grid_driver_right;
    }

    /**
     * 4 列网格
     */
    public static int getDriverBg4(int position) {
        return position % 4 == 3 ? R.drawable.grid_driver_bottom : R.drawable.grid_driver_right;
    }
}
