/*
 * Lets a list row mark itself selected and show or hide that mark.
 */
package com.alsavo.app.download.item;

public interface ItemChooseInterface {
	/**是否选择当前Item*/
	public void setIsItemChoose(boolean isChoose);
    /**是否需要显示ItemChoose标记*/
	public void setIsShowItemChoose(boolean isShow);
	
}
